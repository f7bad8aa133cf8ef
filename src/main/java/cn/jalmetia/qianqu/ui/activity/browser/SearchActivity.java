/*
 * Takes a search keyword, shows matching suggestions from the search provider while the user
 * types, and on search records the keyword and opens its result page in BrowserHomeActivity. The
 * adapter starts with no cursor; fillSuggestions swaps in a new one after each edit. Three routes
 * start a search: tapping a suggestion, the keyboard's search action and the go button. All three
 * end in search, which rejects an empty keyword.
 */
package cn.jalmetia.qianqu.ui.activity.browser;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Search;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.utils.Constants;

import java.net.URLEncoder;

/**
 * Keyword search. Suggestions are the provider's search_suggestion rows (past searches, then
 * cached ones) for the typed text. A search is saved in searchs and its result page opened in the
 * browser.
 */
public class SearchActivity extends BaseActivity {
    private EditText keyword;
    private SimpleCursorAdapter suggestionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        keyword = (EditText) findViewById(R.id.search_keyword);
        ListView suggestions = (ListView) findViewById(R.id.search_suggestions);
        // The adapter starts with no cursor. Suggestion rows must carry a "keyword" column,
        // because both this mapping and the tap handler read it.
        suggestionAdapter = new SimpleCursorAdapter(this, R.layout.item_search_suggestion, null,
                new String[]{"keyword"}, new int[]{R.id.search_suggestion_text}, 0);
        suggestions.setAdapter(suggestionAdapter);
        suggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns its cursor already moved to the tapped row.
                Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
                search(cursor.getString(cursor.getColumnIndex("keyword")));
            }
        });
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, and each run makes a new provider query on the main
                // thread.
                fillSuggestions(s.toString().trim());
            }
        });
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other editor action returns false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keyword.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keyword.getText().toString().trim());
            }
        });
        // An empty keyword matches every past search, so the latest ones show at once.
        fillSuggestions("");
    }

    private void fillSuggestions(String key) {
        // The key is passed as the selection argument with no selection string, so the provider
        // behind WRAPPER_CONTENT_URI decides how it matches.
        Cursor cursor = getContentResolver().query(Search.WRAPPER_CONTENT_URI, null, null, new String[]{key}, null);
        // changeCursor closes the previous cursor, so repeated typing does not leave old cursors
        // open.
        suggestionAdapter.changeCursor(cursor);
    }

    private void search(String key) {
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        // search is UNIQUE: a repeated search only gets a new date.
        ContentValues values = new ContentValues();
        values.put("search", key);
        values.put("date", System.currentTimeMillis());
        // The code updates first and inserts only when no row matched. Searching "cat" twice
        // leaves one row that carries the later date.
        if (getContentResolver().update(Search.CONTENT_URI, values, "search = ?", new String[]{key}) == 0) {
            getContentResolver().insert(Search.CONTENT_URI, values);
        }
        String url;
        try {
            // The keyword is URL-encoded before it fills the format, so "a b" goes in as "a+b".
            url = String.format(Constants.Url.URL_SEARCH_JALMETIA, URLEncoder.encode(key, "utf-8"));
        } catch (Exception e) {
            // If encoding throws, the raw keyword is used instead, so the search still opens.
            url = String.format(Constants.Url.URL_SEARCH_JALMETIA, key);
        }
        Intent intent = new Intent(this, BrowserHomeActivity.class);
        intent.putExtra(Constants.Url.EXTRA_ID_URL, url);
        // Reorder-to-front brings a running browser activity forward instead of stacking a new one
        // on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Passing null closes the current suggestion cursor before the activity goes away.
        suggestionAdapter.changeCursor(null);
        super.onDestroy();
    }
}
