package cn.jalmetia.qianqu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.browser.BrowserHomeActivity;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.PrefHelper;

/**
 * First-run guide of the browser edition. Its start button stores the first-use flag and opens the
 * browser home the way a later launch does.
 */
public class YilianGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yilian_guide);
        findViewById(R.id.yilian_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefHelper.setFirstUse(context);
                Intent intent = new Intent(YilianGuideActivity.this, BrowserHomeActivity.class);
                intent.putExtra(Constants.Url.EXTRA_ID_URL, Constants.Url.NAV_URL);
                intent.setType("home");
                startActivity(intent);
                finish();
            }
        });
    }
}
