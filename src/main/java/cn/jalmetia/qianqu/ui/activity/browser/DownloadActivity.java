/*
 * Lists every download the system DownloadManager knows, each with its title and a status label.
 * The list is rebuilt in onResume rather than onCreate, so coming back to the screen reads the
 * current states again; onCreate only binds the list view and its empty view. Each cursor row
 * becomes a map whose "title" and "status" keys feed a SimpleAdapter.
 */
package cn.jalmetia.qianqu.ui.activity.browser;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloads DownloadManager holds, each with its state. The list is read again on every
 * resume, so a download brought back to front shows its new state.
 */
public class DownloadActivity extends BaseActivity {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        list = (ListView) findViewById(R.id.download_list);
        // When there are no downloads, the adapter is empty and this view shows in place of the
        // list.
        list.setEmptyView(findViewById(R.id.download_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<HashMap<String, String>> downloads = new ArrayList<HashMap<String, String>>();
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // A bare Query has no filter, so every download row comes back.
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("title", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            item.put("status", statusText(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))));
            downloads.add(item);
        }
        // The cursor is closed before the adapter is built, because the adapter holds only the
        // copied strings and never the cursor.
        cursor.close();
        list.setAdapter(new SimpleAdapter(this, downloads, R.layout.item_download,
                new String[]{"title", "status"}, new int[]{R.id.download_title, R.id.download_status}));
    }

    /**
     * The four known states each map to their own label. Any other code, including STATUS_FAILED,
     * reads as failed.
     */
    private String statusText(int status) {
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                return "等待下载";
            case DownloadManager.STATUS_RUNNING:
                return "正在下载";
            case DownloadManager.STATUS_PAUSED:
                return "已暂停";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "下载完成";
            default:
                return "下载失败";
        }
    }
}
