/*
 * Signs the user in with a SINA or TENCENT account. A click runs Oauth, which shows the loading
 * dialog and starts Umeng OAuth verification. A non-empty uid leads to getAccesstoken, which
 * fetches the platform info and starts the sign-in service. The service answers with a
 * user_sign_in, user_already_bind or user_login_fail local broadcast. On sign-in the receiver sets
 * LOGIN_SUCCESS as the result and finishes the screen. The same dialog spans the whole chain, and
 * each error path in the callbacks and receiver dismisses it. onActivityResult forwards single
 * sign-on results to the SINA handler.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socom.Log;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tappable rows handled by onClick, which routes to Oauth with "sina" or "qq".
     */
    RelativeLayout btnOauthSina, btnOauthTencent;
    static final String LOADING_DIALOG_TAG = "progress_dialog";
    /**
     * Holds this activity, so the anonymous callbacks can pass it as a Context.
     */
    private Context mContext;
    private ProgressDialog updateProgress;
    private UserSignInReceiver userLoginReceiver;
    private TextView title;
    private ImageView loginText;
    private UMSocialService controller;
    /**
     * The platform chosen by the last Oauth call. Unknown type strings leave it as it was.
     */
    private SHARE_MEDIA bean = null;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        userLoginReceiver = new UserSignInReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jalmetia.qianqu.action.user_sign_in");
        filter.addAction("cn.jalmetia.qianqu.action.user_already_bind");
        filter.addAction("cn.jalmetia.qianqu.action.user_login_fail");
        mLocalBroadcastManager.registerReceiver(userLoginReceiver, filter);
        // Set here as well as in Oauth: a screen re-created while the single sign-on app is in
        // front gets its result before any click.
        controller = UMServiceFactory.getUMSocialService("", RequestType.SOCIAL);
        controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
        init();
        Log.LOG = true;
    }

    public void init() {
        title = (TextView) findViewById(R.id.base_title_tv);
        title.setText(R.string.login);
        btnOauthSina = (RelativeLayout) findViewById(R.id.sina_auth);
        btnOauthTencent = (RelativeLayout) findViewById(R.id.qq_auth);
        btnOauthSina.setOnClickListener(this);
        btnOauthTencent.setOnClickListener(this);
        loginText = (ImageView) findViewById(R.id.login_text_img);


    }

    /**
     * Only results with request code 64132 go to the SINA single sign-on handler. Other results,
     * and the case where no handler is set, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
        if (ssoHandler != null && requestCode == 64132) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * The dialog is built once and reused. Because it is cancelable, the user can dismiss it while
     * a request is still running.
     */
    public void showLoadingDialog() {
        if (updateProgress == null) {
            updateProgress = new ProgressDialog(this);
            updateProgress.setCancelable(true);
            updateProgress.setMessage("更新数据中，请稍后");
        }
        updateProgress.show();
    }

    public void dismissLoadingDialog() {
        if (updateProgress != null && updateProgress.isShowing()) {
            updateProgress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qq_auth:
                Oauth("qq");
                break;
            case R.id.sina_auth:
                Oauth("sina");
                break;
            default:
                break;
        }
    }

    public void Oauth(String type) {
        // The dialog is shown before anything else, so every failing callback below must dismiss
        // it.
        showLoadingDialog();
        // A fresh controller is fetched and configured on each attempt, and the SINA handler is
        // set again only for "sina".
        controller = UMServiceFactory.getUMSocialService("", RequestType.SOCIAL);
        SocializeConfig config = controller.getConfig();
        config.addFollow(SHARE_MEDIA.SINA, "1234567890");
        config.addFollow(SHARE_MEDIA.TENCENT, "exampleaccount");
        if (type != null) {
            if (type.equals("qq")) {
                bean = SHARE_MEDIA.TENCENT;
            } else if (type.equals("sina")) {
                // 添加新浪微博平台

                controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
                bean = SHARE_MEDIA.SINA;
            }
        }
        // Stays null only if no call so far has passed "qq" or "sina". In that case nothing starts
        // and the dialog stays up.
        if (bean != null) {

            controller.doOauthVerify(mContext, bean, new SocializeListeners.UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                    dismissLoadingDialog();
                    Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {

                    // A null bundle or an empty uid counts as a failure.
                    if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                        getAccesstoken(bean);
                    } else {
                        dismissLoadingDialog();
                        Toast.makeText(mContext, "网络异常 授权失败", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    // Cancelling only closes the dialog and shows no message.
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * On status 200 with a non-null map, it packs the account fields and starts the sign-in
     * service. Unlike binding, no app token is sent.
     */
    public void getAccesstoken(final SHARE_MEDIA bean) {
        controller.getPlatformInfo(mContext, bean, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {
                // The dialog object is the same one Oauth showed, so this only makes sure it is
                // visible.
                showLoadingDialog();
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (status == 200 && info != null) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = info.keySet();
                    // only key names are logged; values include access tokens
                    for (String kStr : keys) {
                        sb.append(kStr + "\r\n");
                    }
                    Lg.i(sb.toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("source", bean.name());
                    // info.get returns an Object, so a numeric uid becomes text and a missing uid
                    // becomes "null". The String casts below throw if a value has another type.
                    bundle.putString("uid", String.valueOf(info.get("uid")));
                    bundle.putString("access_token", (String) info.get("access_token"));
                    bundle.putString("access_token_secret", (String) info.get("access_token_secret"));
                    bundle.putString("openId", (String) info.get("openid"));
                    // The dialog stays up until the service answers with one of the three
                    // broadcasts the receiver handles.
                    ServiceHelper.getInstance(LoginActivity.this).startService("cn.jalmetia.qianqu.action.user_sign_in", bundle);
                } else {
                    dismissLoadingDialog();
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it does not outlive the activity's window.
        if (updateProgress != null && updateProgress.isShowing()) {
            updateProgress.dismiss();
        }
        mLocalBroadcastManager.unregisterReceiver(userLoginReceiver);
    }

    class UserSignInReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three actions dismisses the dialog. Only user_sign_in sets the result
            // and closes the screen.
            if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_sign_in")) {
                dismissLoadingDialog();
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                Intent intentResult = getIntent();
                // LOGIN_SUCCESS tells the caller that sign-in succeeded, and the screen closes.
                LoginActivity.this.setResult(Constants.ResponseCode.LOGIN_SUCCESS, intentResult);
                finish();
            } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_already_bind")) {
                dismissLoadingDialog();
                Toast.makeText(context, "已绑定其他账户，不能再绑定新帐户。", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_login_fail")) {
                dismissLoadingDialog();
                Toast.makeText(context, "网络异常  稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
