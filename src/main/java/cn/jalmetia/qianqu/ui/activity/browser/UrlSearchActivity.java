/*
 * An address-bar screen. It is prefilled from the "url" extra, turns the typed text into a URL
 * with guessUrl, hands it to BrowserHomeActivity and then closes. The text is trimmed first and
 * must not be empty.
 */
package cn.jalmetia.qianqu.ui.activity.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.utils.Constants;

/**
 * The address screen, reached through the action ACTION_WEB_URL_SEARCH. It starts with the "url"
 * extra (the current page) and opens the typed address in the browser.
 */
public class UrlSearchActivity extends BaseActivity {
    private EditText address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_search);
        address = (EditText) findViewById(R.id.url_address);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            address.setText(url);
            // The whole address is selected so that typing replaces the current address in one go.
            address.selectAll();
        }
        findViewById(R.id.url_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = address.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(UrlSearchActivity.this, "请输入网址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "www.example.com" becomes "http://www.example.com/".
                Intent intent = new Intent(UrlSearchActivity.this, BrowserHomeActivity.class);
                intent.putExtra(Constants.Url.EXTRA_ID_URL, URLUtil.guessUrl(url));
                // Reorder-to-front reuses a running browser activity rather than stacking another
                // one. This screen then finishes, so pressing back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
    }
}
