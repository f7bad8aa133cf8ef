/*
 * Lets a signed-in user search for friends by SINA, by TENCENT or by key. If the chosen platform
 * has no bind record, the screen runs OAuth through the Umeng social controller, fetches the
 * platform info and starts the bind service. The service's result comes back as a local broadcast,
 * and on success the screen opens UserListActivity. Search state passes through fields across
 * these async callbacks: currentFind is set on click and read by the receiver, bean is set by
 * Oauth and read in its callback, and check() sets the bind flags in init and onResume. The
 * receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.widget.UIButton;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.Set;

public class FindFriendsActivity extends BaseActivity {
    @SuppressWarnings("unused")
    User user;
    /**
     * Starts false, and check() sets it to true once a SINA bind record exists for the current
     * token; check() never sets it back to false.
     */
    Boolean isbindSina=false;
    Boolean isbindQQ=false;
    private UMSocialService controller;
    /**
     * The platform picked by the last Oauth call. An unrecognised type string leaves it unchanged,
     * so the previous platform is reused.
     */
    private SHARE_MEDIA bean = null;
    /**
     * Remembers which search the user tapped, so the receiver can open that same search once the
     * async OAuth and bind chain ends.
     */
    private Constants.UserListRequestType currentFind;
    private String currentToken;
    private UserSignInReceiver userLoginReceiver;
    private UIButton sinaFind;
    private UIButton qqFind;
    private UIButton localFind;
    private TextView title;
    private ProgressDialog updateProgress;

    /**
     * The dialog is created once and reused. It is non-cancelable, so it stays up until a
     * broadcast from the bind service reaches the receiver and dismisses it.
     */
    public void showLoadingDialog() {
        if (updateProgress == null) {
            updateProgress = new ProgressDialog(this);
            updateProgress.setCancelable(false);
            updateProgress.setMessage("授权绑定中，请稍后");
        }
        updateProgress.show();
    }

    public void dismissLoadingDialog() {
        if (updateProgress != null && updateProgress.isShowing()) {
            updateProgress.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_find_friends);
        userLoginReceiver = new UserSignInReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jalmetia.qianqu.action.user_bind");
        filter.addAction("cn.jalmetia.qianqu.action.user_already_bind");
        // Uses the local broadcast manager, so only broadcasts sent inside the app reach the
        // receiver. The matching unregister is in onDestroy.
        mLocalBroadcastManager.registerReceiver(userLoginReceiver, filter);
        // The controller must exist before init wires the buttons, because their handlers call
        // Oauth on it.
        controller = UMServiceFactory.getUMSocialService("", RequestType.SOCIAL);
        init();
    }

    public void init() {
        // Runs before the click handlers are set, so the first tap already sees bind records that
        // were stored earlier.
        this.check();
        user = User.findUserByToken(context, this.getToken());
        currentToken = this.getToken();
        sinaFind = (UIButton) findViewById(R.id.sina_find);
        qqFind = (UIButton) findViewById(R.id.qq_find);
        localFind = (UIButton) findViewById(R.id.local_find);
        title = (TextView) findViewById(R.id.base_title_tv);
        title.setText(R.string.find_friends);

        sinaFind.addClickListener(new UIButton.ClickListener() {
            @Override
            public void onClick(View v) {
                currentFind = Constants.UserListRequestType.FIND_FRIENDS_SINA;
                // An already bound platform skips OAuth and goes straight to the list. Otherwise
                // the list opens later from the receiver.
                if (isbindSina) {
                    goFindFriends(currentFind);
                } else {
                    Oauth("sina");
                }
            }
        });
        qqFind.addClickListener(new UIButton.ClickListener() {
            @Override
            public void onClick(View v) {
                currentFind = Constants.UserListRequestType.FIND_FRIENDS_TENCENT;
                if (isbindQQ) {
                    goFindFriends(currentFind);
                } else {
                    Oauth("qq");
                }
            }
        });

        localFind.addClickListener(new UIButton.ClickListener() {
            @Override
            public void onClick(View v) {
                // Searching by key needs no platform binding, so it does not touch currentFind.
                goFindFriends(Constants.UserListRequestType.FIND_FRIENDS_BY_KEY);
            }
        });
    }

    /**
     * Maps "qq" to TENCENT and "sina" to SINA, then starts OAuth verification. The callback reads
     * the bean field when it runs, not the value it had when the call was made.
     */
    public void Oauth(String type) {
        if (type != null) {
            if (type.equals("qq")) {
                bean = SHARE_MEDIA.TENCENT;
            } else if (type.equals("sina")) {
                bean = SHARE_MEDIA.SINA;
            }
        }
        if (bean != null) {

            controller.doOauthVerify(this, bean, new SocializeListeners.UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                    Toast.makeText(FindFriendsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Bundle value, SHARE_MEDIA platform) {

                    // A null bundle or an empty uid counts as a failed authorization, and the
                    // chain stops there.
                    if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                        getAccesstoken(bean);
                    } else {
                        Toast.makeText(FindFriendsActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }
            });
        }
    }

    /**
     * Fetches the platform account info. On status 200 with a non-null map, it packs the fields
     * into a bundle and asks the bind service to link them to the current token.
     */
    public void getAccesstoken(final SHARE_MEDIA bean) {
        controller.getPlatformInfo(this, bean, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {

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
                    // info.get returns an Object, so String.valueOf turns a numeric uid into text.
                    // A missing uid becomes the string "null".
                    bundle.putString("uid", String.valueOf(info.get("uid")));
                    // These are direct casts, so a non-String value in the map throws
                    // ClassCastException. A missing key just stores null.
                    bundle.putString("access_token", (String) info.get("access_token"));
                    bundle.putString("access_token_secret", (String) info.get("access_token_secret"));
                    bundle.putString("openId", (String) info.get("openid"));
                    // This is the app's own token, the same key check() uses to look up bind
                    // records.
                    bundle.putString("token", getToken());
                    showLoadingDialog();
                    // The result comes back as the user_bind or user_already_bind broadcast
                    // handled by UserSignInReceiver.
                    ServiceHelper.getInstance(FindFriendsActivity.this).startService("cn.jalmetia.qianqu.action.user_bind", bundle);
                } else {
                    // Covers any non-200 status or a null map. For example, status 500 shows the
                    // message followed by 500.
                    Toast.makeText(FindFriendsActivity.this, "发生错误：" + status, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the flags on each return to the screen, so a bind made while the screen was
        // away is picked up.
        this.check();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(userLoginReceiver);
    }

    public void check() {
        // "SINA" and "TENCENT" are the same strings as bean.name(), which getAccesstoken sends as
        // the source. So a bind made here is found by the next check.
        if (UserBind.findUserBindByTokenAndSource(context, this.getToken(), "SINA") != null) {
            isbindSina=true;
        }
        if (UserBind.findUserBindByTokenAndSource(context, this.getToken(), "TENCENT") != null) {
            isbindQQ=true;
        }
    }

    /**
     * Passes the search type as the serializable extra "type" and starts UserListActivity through
     * the context field.
     */
    private void goFindFriends(Constants.UserListRequestType type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        intent.putExtras(bundle);
        intent.setClass(context, UserListActivity.class);
        context.startActivity(intent);
    }

    class UserSignInReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_bind")) {
                // A missing bindSuccess extra counts as failure.
                if (intent.getBooleanExtra("bindSuccess",false)) {
                    dismissLoadingDialog();
                    Toast.makeText(FindFriendsActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    Intent intentResult = getIntent();
                    // LOGIN_SUCCESS reports a successful bind to the caller. The isbind flags
                    // are refreshed by check() on the next onResume.
                    FindFriendsActivity.this.setResult(Constants.ResponseCode.LOGIN_SUCCESS, intentResult);
                    // Uses the platform from the tap that started OAuth. That tap also decided
                    // which platform was bound.
                    goFindFriends(currentFind);
                } else {
                    dismissLoadingDialog();
                    Toast.makeText(FindFriendsActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }else if(intent.getAction().equals("cn.jalmetia.qianqu.action.user_already_bind")){
                dismissLoadingDialog();
                // Dismissing here matters: the dialog is non-cancelable, so no other path would
                // close it.
                Toast.makeText(context, "已绑定其他账户，不能再绑定新帐户。", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
