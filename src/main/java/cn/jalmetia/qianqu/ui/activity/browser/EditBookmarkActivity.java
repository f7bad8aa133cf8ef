/*
 * A form for a title and a URL. Depending on the edit flag extra, it either saves a bookmark
 * through BookmarksProviderWrapper or adds a navigation-home tile through SubscribeService.
 * onCreate reads the flag, id, title and URL from the intent, prefills the fields and picks the
 * header. save checks the input, writes it, sets RESULT_OK and closes; cancel closes without
 * setting a result.
 */
package cn.jalmetia.qianqu.ui.activity.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Nav;
import cn.jalmetia.qianqu.providers.BookmarksProviderWrapper;
import cn.jalmetia.qianqu.services.SubscribeService;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.utils.Constants;

/**
 * Title and URL form. "add" and "edit" save a bookmark (id -1 makes a new one); "add_home" adds a
 * tile to the navigation home. Returns RESULT_OK after saving.
 */
public class EditBookmarkActivity extends BaseActivity {
    private EditText titleEdit, urlEdit;
    private String flag;
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        flag = getIntent().getStringExtra(Constants.INTENT_EDIT_FLAG);
        // The id falls back to -1 when the extra is missing, and it goes unchanged to
        // setAsBookmark.
        id = getIntent().getLongExtra(Constants.EXTRA_ID_BOOKMARK_ID, -1);
        titleEdit = (EditText) findViewById(R.id.edit_bookmark_title);
        urlEdit = (EditText) findViewById(R.id.edit_bookmark_url);
        titleEdit.setText(getIntent().getStringExtra(Constants.EXTRA_ID_BOOKMARK_TITLE));
        urlEdit.setText(getIntent().getStringExtra(Constants.EXTRA_ID_BOOKMARK_URL));

        TextView header = (TextView) findViewById(R.id.edit_bookmark_header);
        // Any flag other than the two known ones, including no flag at all, gets the add-bookmark
        // header, and save then takes the bookmark branch too.
        if (Constants.ADD_HOME.equals(flag)) {
            header.setText(R.string.browser_add_home);
        } else if (Constants.EDIT_BOOKMARK.equals(flag)) {
            header.setText(R.string.browser_edit_bookmark);
        } else {
            header.setText(R.string.browser_add_bookmark);
        }

        findViewById(R.id.edit_bookmark_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.edit_bookmark_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void save() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // Both fields are checked after trimming, so a field of only spaces counts as empty and
        // the form stays open.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            Toast.makeText(this, "标题和网址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Constants.ADD_HOME.equals(flag)) {
            // Stored without its trailing "/", as BrowserHomeActivity looks tiles up by the page's
            // original URL without it. The URL is also the tile's code.
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            SubscribeService.subscribe(this, new Nav(0, url, title, null, null, url));
            Toast.makeText(this, "已添加到主屏", Toast.LENGTH_SHORT).show();
        } else {
            BookmarksProviderWrapper.setAsBookmark(getContentResolver(), id, title, url, true);
            Toast.makeText(this, "书签已保存", Toast.LENGTH_SHORT).show();
        }
        // The result is set only after a write. Empty input returns earlier, and cancel finishes
        // with no result set.
        setResult(RESULT_OK);
        finish();
    }
}
