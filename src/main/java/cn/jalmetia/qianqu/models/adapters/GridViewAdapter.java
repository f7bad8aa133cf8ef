/*
 * Adapter for the browser menu grid. It renders each PopItemBean of the list it was given as an
 * icon and a name, and reports each cell's enabled state to the grid; the position also serves as
 * the item id.
 */
package cn.jalmetia.qianqu.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.PopItemBean;

import java.util.ArrayList;

/**
 * Cells of the browser menu. A cell whose flag is false shows its dark icon and is disabled, so
 * the grid delivers no click for it.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PopItemBean> items;

    public GridViewAdapter(Context context, ArrayList<PopItemBean> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false makes the grid ask isEnabled for each position instead of treating every
     * cell as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so the icon, text and colour are all set again below whatever
        // item the cell showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_menu, parent, false);
        }
        PopItemBean item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_grid_menu_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_grid_menu_name);
        // Icon and text colour both follow isEnabled, so how a cell looks stays in step with
        // whether it accepts clicks.
        icon.setImageResource(item.isEnabled() ? item.getPic() : item.getAltPic());
        name.setText(item.getName());
        name.setTextColor(context.getResources().getColor(item.isEnabled() ? R.color.browser_menu_text : R.color.browser_menu_text_disabled));
        return convertView;
    }
}
