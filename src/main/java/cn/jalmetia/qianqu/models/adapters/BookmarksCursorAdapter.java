package cn.jalmetia.qianqu.models.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Rows of the bookmarks list: the from columns are bound to the to views of the row layout.
 * The row id is the bookmark id. The cursor has no favicon column, so faviconSize is not used.
 */
public class BookmarksCursorAdapter extends SimpleCursorAdapter {

    public BookmarksCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int faviconSize) {
        super(context, layout, c, from, to);
    }
}
