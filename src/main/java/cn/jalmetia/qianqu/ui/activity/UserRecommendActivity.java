/*
 * Lets the user write a recommendation of up to 140 characters, add @-mentions picked in
 * RecommendUserListActivity, and post it through the API in a background task. The launching
 * intent must carry currentDiscover, originalUrl and title extras. The picker is brought forward
 * with REORDER_TO_FRONT and returns here through onNewIntent, which appends "@nick " to the text.
 * Posting recommends by discover id when a discover was given, and by title and URL otherwise. On
 * success it broadcasts the picker's finish action, returns the new discover with
 * RECOMMEND_SUCCESS and closes; Back sends the same broadcast but sets no result.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.components.TitleButtonView;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.UrlUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ParserError")
public class UserRecommendActivity extends BaseActivity {
    private final static Pattern AT_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
    private TitleButtonView rightBtn;
    private String content;
    private EditText weiboText;
    private QianquApi api;
    TextView hasnum;
    LocalBroadcastManager mLocalBroadcastManager;
    private TextView titleView;
    private TextView at;
    List<User> userlist;
    private View pendingView;
    private String originalUrl = null;
    private String title;
    public Constants.Error responseError;
    /**
     * Assigned and not read in the code shown here.
     */
    public Boolean sendImg = true;

    private Discover currentDiscover = null;


    /**
     * 提取文本中@提到的用户名（不含@）
     */
    public List at_Pattern(String text) {
        // Each match starts with @ and has at least one more character, so substring(1) leaves a
        // non-empty name. For example, "@a @b" gives ["a", "b"] in the order they appear;
        // duplicates are kept.
        List<String> atlist = new ArrayList<String>();
        Matcher matcher = AT_PATTERN.matcher(text);
        while (matcher.find()) {
            String mess_atString = matcher.group();
            if (!TextUtils.isEmpty(mess_atString)) {
                mess_atString = mess_atString.substring(1);
                atlist.add(mess_atString);
            }
        }

        return atlist;
    }

    /**
     * Used both as the cap on total text length and as the base of the counter: 100 characters
     * typed shows 40.
     */
    int num = 140;// 140 maximum

    /**
     * 构造自定义的Span，重写ClickableSpan中的方法
     *
     */
    class WeiboAtClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Toast.makeText(context, "推荐成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
            ds.setColor(getResources().getColor(R.color.alert_blue_divider)); // 字体颜色

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        setContentView(R.layout.user_recommend);
        api = getApplicationContext().getApi();
        currentDiscover = (Discover) getIntent().getExtras().getSerializable("currentDiscover");
        originalUrl = getIntent().getExtras().getString("originalUrl");
        title = getIntent().getExtras().getString("title");
        userlist = new ArrayList<User>();
        initView();
    }

    /**
     * 选好联系人之后回到页面，初始化状态值到本页
     */
    @SuppressLint("ParserError")
    @Override
    protected void onNewIntent(Intent intent) {
        // The picked user is added to userlist before the length check, so it stays in the list
        // even when the mention is rejected.
        User user = (User) intent.getExtras().getSerializable("user");

        userlist.add(user);
        //userlist is{user@1,user@2,user@3}

        String text = weiboText.getText().toString(); //get original content
        String username = user.getNick();
        // The trailing space separates this mention from the next. For example, "nice" plus nick
        // "bob" gives "nice@bob ", 9 characters, which fits; anything longer than 140 leaves the
        // text unchanged and shows a toast.
        text = text + "@" + username + " ";
        if (text.length() <= num) {
            weiboText.setText(text);
            CharSequence etext = weiboText.getText();
            if (etext instanceof Spannable) {
                Spannable spanText = (Spannable) etext;
                // setText puts the caret back at the start, so it is moved to the end to continue
                // typing after the mention.
                Selection.setSelection(spanText, text.length());
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.exceed_max_word_Limit), Toast.LENGTH_LONG).show();
        }
        super.onNewIntent(intent);
    }

    @SuppressLint({"ParserError", "ParserError"})
    public void initView() {
        titleView = (TextView) findViewById(R.id.base_title_tv);
        titleView.setText("分享");

        at = (TextView) findViewById(R.id.at);
        at.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(UserRecommendActivity.this, RecommendUserListActivity.class);
                // An existing picker instance is brought to the front instead of a new one being
                // stacked, and its picks come back through onNewIntent.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.sent_selector);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = weiboText.getText().toString().trim();
                // Each tap starts a new task with the trimmed text and the current title, URL and
                // discover.
                new RecommandTask(title, originalUrl, currentDiscover, content).execute();
            }
        });
        hasnum = (TextView) findViewById(R.id.tv_num);

        weiboText = (EditText) findViewById(R.id.text);
        pendingView = findViewById(R.id.pending_view);

        // Shows the remaining count for any text the layout already holds, and the caret is then
        // placed at the end.
        hasnum.setText("" + (num - weiboText.getText().length()));
        CharSequence etext = weiboText.getText();
        if (etext instanceof Spannable) {
            Spannable spanText = (Spannable) etext;
            Selection.setSelection(spanText, etext.length());
        }
        weiboText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is recomputed on every change as 140 minus the current length.
                int number = num - s.length();
                hasnum.setText("" + number);
                selectionStart = weiboText.getSelectionStart();
                selectionEnd = weiboText.getSelectionEnd();
                // Once the limit is exceeded, the character just before the caret is deleted, e.g.
                // a 141st character typed at the end. The delete runs this method again, which reads
                // the selection anew, so the caret is then put where that character was.
                if (temp.length() > num) {
                    ((Editable) s).delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    weiboText.setText(s);
                    // setText resets the caret, so the position saved before the delete is
                    // restored.
                    weiboText.setSelection(tempSelection);
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Tells the picker to finish so it does not stay behind in the task after this screen
            // closes; super still handles the key.
            Intent intent = new Intent("cn.jalmetia.qianqu.action.RecommendUserListActivity.finish");
            mLocalBroadcastManager.sendBroadcast(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class RecommandTask extends AsyncTask<Integer, Void, TimeLine> {
        private String encodedUrl;
        private String decodedUrl;
        private String title;
        private String originalUrl;
        private Discover discover;
        private String content;

        /**
         * This field shadows the activity's public responseError; only the task's own copy is set
         * in doInBackground and checked in onPostExecute.
         */
        private Constants.Error responseError;

        public RecommandTask(String title, String originalUrl, Discover discover, String content) {
            super();
            this.title = title;
            this.originalUrl = originalUrl;
            this.discover = discover;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pendingView.setVisibility(View.VISIBLE);
            if (originalUrl != null) {
                // The local discover page is not a shareable address, so the URL of the activity's
                // currentDiscover is used instead. This replaced value is the one the
                // title-and-URL request in doInBackground receives.
                if (originalUrl.equals("file:///android_asset/discover.html")) {
                    originalUrl = currentDiscover.getUrl();
                }
                try {
                    decodedUrl = UrlUtils.decodeURL(originalUrl);
                    encodedUrl = URLEncoder.encode(decodedUrl, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected TimeLine doInBackground(Integer... params) {
            TimeLine timeLine = null;
            try {
                // Without a discover, the recommendation is identified by title and URL; with one,
                // by its id.
                if (discover == null) {
                    timeLine = api.discoverOperations().recommand(title, originalUrl, content);
                } else {
                    timeLine = api.discoverOperations().recommand(discover.getId(), content);
                }
            } catch (Exception e) {
                Lg.e(e);
                // Any exception is reduced to COMMON_ERROR and the returned timeline stays null,
                // which onPostExecute treats as failure.
                responseError = Constants.Error.COMMON_ERROR;
            }
            return timeLine;
        }

        @Override
        protected void onPostExecute(TimeLine newTimeline) {
            super.onPostExecute(newTimeline);
            pendingView.setVisibility(View.GONE);
            // Success is judged only by the absence of an error. The returned discover is then put
            // on the launching intent and sent back with RECOMMEND_SUCCESS.
            if (responseError == null) {

                Intent intent = new Intent("cn.jalmetia.qianqu.action.RecommendUserListActivity.finish");
                mLocalBroadcastManager.sendBroadcast(intent);

                Discover discover = newTimeline.getDiscover();
                // The result reuses the launching intent, so its original extras go back to the
                // caller together with the new discover.
                Intent intentResult = getIntent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("discover", discover);
                intentResult.putExtras(bundle);
                setResult(Constants.ResponseCode.RECOMMEND_SUCCESS, intentResult);
                finish();

            } else {
                // On failure the screen stays open with the text kept, so the user can tap send
                // again.
                Toast.makeText(context, "网络异常，推荐失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
