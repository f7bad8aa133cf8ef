/*
 * Builds a two-level history list in the constructor. It computes the start of today and of
 * yesterday, sorts every cursor row into one of three day buckets by its date column, and keeps
 * only non-empty buckets as groups with their labels. After that the adapter serves groups and
 * children from these in-memory lists, so later changes to the data need a new adapter. Ids are
 * plain positions and are declared unstable.
 */
package cn.jalmetia.qianqu.models.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.HistoryItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Visits grouped by day: today, yesterday and older. Only groups with visits are shown, so group
 * 0 is the newest one. The cursor (_id, title, url, date; newest first) is read once and closed.
 * It has no favicon column, so faviconSize is not used.
 */
public class HistoryExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String[] GROUP_NAMES = {"今天", "昨天", "更早"};

    private LayoutInflater inflater;
    private ArrayList<String> groups = new ArrayList<String>();
    private ArrayList<ArrayList<HistoryItem>> children = new ArrayList<ArrayList<HistoryItem>>();

    public HistoryExpandableListAdapter(Context context, Cursor cursor, int dateColumnIndex, int faviconSize) {
        this.inflater = LayoutInflater.from(context);

        // Zeroing the hour, minute, second and millisecond of the current time gives local
        // midnight today; subtracting one day gives midnight yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        // Using DAY_OF_YEAR lets Calendar roll back the month or year, so on the first of a month
        // yesterday is the last day of the previous month.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = calendar.getTimeInMillis();

        ArrayList<ArrayList<HistoryItem>> days = new ArrayList<ArrayList<HistoryItem>>();
        for (int i = 0; i < GROUP_NAMES.length; i++) {
            days.add(new ArrayList<HistoryItem>());
        }
        // Column indexes are looked up once by name before the loop; the date column's index comes
        // from the caller.
        int idIndex = cursor.getColumnIndex("_id");
        int titleIndex = cursor.getColumnIndex("title");
        int urlIndex = cursor.getColumnIndex("url");
        while (cursor.moveToNext()) {
            long date = cursor.getLong(dateColumnIndex);
            // A visit at 09:00 today is at or after today and goes to bucket 0. One at 23:00
            // yesterday is before today but not before yesterday and goes to 1. Anything earlier
            // goes to 2.
            int day = date >= today ? 0 : (date >= yesterday ? 1 : 2);
            days.get(day).add(new HistoryItem(cursor.getLong(idIndex), cursor.getString(titleIndex), cursor.getString(urlIndex)));
        }
        cursor.close();

        // Labels and lists are added in the same order, so groups.get(i) and children.get(i)
        // always describe the same group.
        for (int i = 0; i < GROUP_NAMES.length; i++) {
            if (days.get(i).size() > 0) {
                groups.add(GROUP_NAMES[i]);
                children.add(days.get(i));
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, and hasStableIds below reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.history_group_name)).setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_child, parent, false);
        }
        HistoryItem item = children.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.history_child_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.history_child_url)).setText(item.getUrl());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
