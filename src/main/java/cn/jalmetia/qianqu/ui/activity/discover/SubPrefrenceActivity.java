/*
 * Hosts one of three settings sub-screens picked by the "type" intent extra: an account screen for
 * binding and unbinding SINA and TENCENT accounts and logging out, or a help or about page shown
 * by one shared fragment. Binding runs an OAuth verify through the shared static controller, then
 * a platform info fetch, then a background service request; the result returns as a local
 * broadcast that UserBindReceiver turns into a toast, a dialog dismissal and a table rebuild.
 * Unbinding goes through a confirm dialog whose callbacks start UnbindTask, which deletes the
 * local bind row and rebuilds the table. Most fields are static, so the nested fragments and tasks
 * share them, and the account fragment writes the uids that the unbind callbacks later read.
 */
package cn.jalmetia.qianqu.ui.activity.discover;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.components.CheckBoxView;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Map;
import java.util.Set;

/**
 * 设置列表界面的子界面(账户设置、帮助、关于)
 */
public class SubPrefrenceActivity extends BaseActivity implements ConfirmDialogFragment.UnbindLisener {

    private TextView title;
    /**
     * Set in onCreate from the application context and read by UnbindTask on its background
     * thread.
     */
    private static QianquApi api;
    private static final String DL_ID = "update_app";

    /**
     * Reassigned in onCreate and showDailog; onActivityResult, UnbindTask and UserBindReceiver use
     * it to find the fragment in R.id.fragment_content.
     */
    private static FragmentManager fm;
    private static FragmentTransaction ft;
    /**
     * Written by SubPrefrenceAccountFragment.resetBindView only when a bind row exists and never
     * cleared there, so after an unbind they still hold the last uid found.
     */
    private static String sinaUid, tencentUid;
    /**
     * 用于解绑
     */
    private static ConfirmDialogFragment unbindDialog;

    /**
     * Rebuilt on each onCreate; the SSO handler it carries is fetched again in onActivityResult,
     * and the account fragment runs OAuth and platform info requests through it.
     */
    private static UMSocialService controller;
    /**
     * Platform picked by the last oauth call; being static and only assigned for "qq" or "sina",
     * it keeps its previous value for any other type and is null only before the first such call.
     */
    private static SHARE_MEDIA bean = null;
    private static ProgressDialog updateProgress;

    private SharedPreferences prefs;

    /**
     * Defaults to 0 when the starter passed no "requestCode" extra.
     */
    private int requestCode;

    private UserBindReceiver userBindReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);

        title = (TextView) findViewById(R.id.base_title_tv);
        api = getApplicationContext().getApi();

        // BIND_FROM_DISCOVER_DETAIL here makes the activity close itself after any bind result; see
        // UserBindReceiver.
        requestCode = getIntent().getIntExtra("requestCode", 0);

        // Registered for two actions here and unregistered in onDestroy, so bind broadcasts only
        // reach this screen while it exists.
        userBindReceiver = new UserBindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jalmetia.qianqu.action.user_bind");
        filter.addAction("cn.jalmetia.qianqu.action.user_already_bind");
        mLocalBroadcastManager.registerReceiver(userBindReceiver, filter);

        // The SSO handler set here is the one onActivityResult reads back to deliver authorization
        // results.
        controller = UMServiceFactory.getUMSocialService("", RequestType.SOCIAL);
        controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());

        // Callers must pass a PREFRENCE_ACTIVITY_TYPE under "type"; switching on a null enum
        // throws NullPointerException.
        Constants.PREFRENCE_ACTIVITY_TYPE type = (Constants.PREFRENCE_ACTIVITY_TYPE) getIntent().getSerializableExtra("type");

        fm = getSupportFragmentManager();
        switch (type) {
            case ACCOUNT:
                title.setText("账户设置");
                // On recreation the fragment manager restores the earlier fragment, and this check
                // keeps a second one from being stacked in the same container.
                if (fm.findFragmentById(R.id.fragment_content) == null) {
                    SubPrefrenceAccountFragment fragment = new SubPrefrenceAccountFragment();
                    fm.beginTransaction()
                            .add(R.id.fragment_content, fragment)
                            .commit();
                }
                break;
            case HELP:
                title.setText("帮助");

                if (fm.findFragmentById(R.id.fragment_content) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "file:///android_asset/help.html");
                    // HELP and ABOUT share one fragment class and differ only in the asset URL
                    // passed as the "url" argument.
                    SubPrefrenceHelpFragment fragment = SubPrefrenceHelpFragment.newInstance(bundle);
                    fm.beginTransaction()
                            .add(R.id.fragment_content, fragment, "help")
                            .commit();
                }
                break;
            case ABOUT:
                title.setText("关于");

                if (fm.findFragmentById(R.id.fragment_content) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "file:///android_asset/about.html");
                    SubPrefrenceHelpFragment fragment = SubPrefrenceHelpFragment.newInstance(bundle);
                    fm.beginTransaction()
                            .add(R.id.fragment_content, fragment, "help")
                            .commit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 2001 while the account fragment is shown rebuilds its table so
        // the bind state is re-read from storage.
        Fragment current = fm.findFragmentById(R.id.fragment_content);
        if (requestCode == 2001 && current instanceof SubPrefrenceAccountFragment) {
            SubPrefrenceAccountFragment fragment = (SubPrefrenceAccountFragment) current;
            fragment.resetBindView();
        }

        /**SSO授权回调 */
        UMSsoHandler sinaSsoHandler = controller.getConfig().getSinaSsoHandler();
        // Only results for request code 64132 reach the Sina SSO handler.
        if (sinaSsoHandler != null && requestCode == 64132) {
            sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 显示正在加载数据的对话框
     */
    public void showLoadingDialog() {
        try {
            // One static dialog is reused across calls until the screen is destroyed. It is not
            // cancelable, so only dismissLoadingDialog, onDestroy or onCancel close it.
            if (updateProgress == null) {
                // Built on first use and then reused, since the field is only nulled after a
                // dismissal or in onDestroy.
                updateProgress = new ProgressDialog(context);
                updateProgress.setCancelable(false);
                updateProgress.setMessage("更新数据中，请稍后");
            }
            if (updateProgress == null || !updateProgress.isShowing()) {
                updateProgress.show();
            }
        } catch (Exception e) {
            Lg.e(e);
        }
    }

    /**
     * 关闭正在加载数据的对话框
     */
    public void dismissLoadingDialog() {
        // The field is nulled only when the dialog was showing, so a created but hidden dialog
        // stays for reuse; a second call after a dismissal does nothing.
        if (updateProgress != null) {
            if (updateProgress.isShowing()) {
                updateProgress.dismiss();
                updateProgress = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss while this activity's window still exists, and let the next screen make its own.
        if (updateProgress != null && updateProgress.isShowing()) {
            updateProgress.dismiss();
        }
        updateProgress = null;

        //注销接收器
        mLocalBroadcastManager.unregisterReceiver(userBindReceiver);
    }

    /**
     * 用于解绑或退出等操作
     */
    public void showDailog(Constants.LoginDialogMsgType msgType) {

        // A fresh transaction is taken on every call because a transaction can be committed only
        // once.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        Bundle bundle = new Bundle();
        // The UNBIND alert type and msgType are read by ConfirmDialogFragment, which calls back
        // through unbindSina, unbindTencent or logout.
        bundle.putInt("alertType", Constants.AlertType.UNBIND);
        bundle.putSerializable("msgType", msgType);
        // Kept in the static field; the dialog reports the user's choice back through the
        // UnbindLisener methods below.
        unbindDialog = ConfirmDialogFragment.newInstance(bundle);
        unbindDialog.show(ft, "unbindDialog");
    }

    @Override
    public void unbindSina() {
        //对获取的uid做解绑操作
        new UnbindTask().execute(sinaUid, Constants.PLATFORM.SINA.toString());
    }

    @Override
    public void unbindTencent() {
        //对获取的uid做解绑操作
        new UnbindTask().execute(tencentUid, Constants.PLATFORM.TENCENT.toString());
    }

    @Override
    public void logout() {
        // Clears the session through the application context, then closes this screen.
        getApplicationContext().logout();
        finish();
    }

    /**
     * 解除绑定
     */
    public class UnbindTask extends AsyncTask<String, Void, UserBind> {
        /**
         * Stays null when the unbind call throws, which onPostExecute treats as a network failure.
         */
        UserBind userBind = null;
        private int delete;

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected UserBind doInBackground(String... params) {
            try {
                // params[0] is the stored uid and params[1] the platform name; any exception is
                // swallowed and leaves the result null.
                userBind = api.userOperations().unBind(params[0], params[1]);
            } catch (Exception e) {

            }
            return userBind;
        }

        @Override
        protected void onPostExecute(UserBind result) {
            dismissLoadingDialog();
            if (result != null) {
                //解除绑定之后删除绑定信息
                String token = ((BaseActivity) context).getToken();
                String uid = String.valueOf(result.getUid());

                context.getContentResolver().delete(UserBind.CONTENT_URI, "token=? and uid=?", new String[]{token, uid});
            } else {
                // A null result covers both a thrown exception and a null return from unBind.
                Toast.makeText(context, "网络异常，请稍后重试。", Toast.LENGTH_SHORT).show();
            }

            // The cast relies on the account fragment filling the container, which holds when the
            // unbind came from its table; the table is rebuilt on success and on failure alike.
            if (fm.findFragmentById(R.id.fragment_content) != null) {
                SubPrefrenceAccountFragment fragment = (SubPrefrenceAccountFragment) fm.findFragmentById(R.id.fragment_content);
                fragment.resetBindView();
            }
            super.onPostExecute(result);
        }
    }

    class UserBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The bind service's outcome arrives as bindSuccess; a missing extra counts as
            // failure.
            if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_bind")) {
                //根据绑定结果提示
                if (intent.getBooleanExtra("bindSuccess", false)) {
                    dismissLoadingDialog();

                    Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                } else {
                    dismissLoadingDialog();
                    Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
                }

                // Rebuilds rows from storage so the check boxes show the new bind state.
                if (fm.findFragmentById(R.id.fragment_content) != null) {
                    SubPrefrenceAccountFragment fragment = (SubPrefrenceAccountFragment) fm.findFragmentById(R.id.fragment_content);
                    fragment.resetBindView();
                }

                // Has no effect after the earlier dismissal, which already nulled the dialog
                // field.
                dismissLoadingDialog();

                // When started with BIND_FROM_DISCOVER_DETAIL, the activity finishes after any bind
                // result, success or failure.
                if (SubPrefrenceActivity.this.requestCode == Constants.RequestCode.BIND_FROM_DISCOVER_DETAIL) {
                    finish();
                }
            } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_already_bind")) {
                // Shown when the service reports the account is already bound elsewhere; the table
                // is left as it was.
                dismissLoadingDialog();
                Toast.makeText(context, "已绑定其他账户，不能再绑定新帐户。", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Renders the bind table and drives binding through OAuth and unbinding through the activity's
     * confirm dialog.
     */
    public static class SubPrefrenceAccountFragment extends Fragment {
        private SubPrefrenceActivity activity;

        private UITableView bindTableView;

        private CheckBoxView sinaView, tencentView;
        private BasicItem logoutItem;

        /**
         * Null when no local bind row exists for the current token and platform; that decides each
         * check box state.
         */
        private UserBind sinaBind, tencentBind;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            activity = (SubPrefrenceActivity) getActivity();

            resetBindView();
        }

        /**
         * Called after onCreateView has set bindTableView, from onActivityCreated,
         * onActivityResult, UnbindTask and UserBindReceiver; it rebuilds the rows in a fixed
         * order: index 0 SINA, 1 TENCENT, 2 logout, which BindClickListener depends on.
         */
        private void resetBindView() {
            sinaBind = UserBind.findUserBindByTokenAndSource(activity, activity.getToken(), Constants.PLATFORM.SINA.toString());
            tencentBind = UserBind.findUserBindByTokenAndSource(activity, activity.getToken(), Constants.PLATFORM.TENCENT.toString());

            // Without clearing, each rebuild would append another three rows below the old ones.
            bindTableView.clear();

            if (sinaBind == null) {
                sinaView = new CheckBoxView(getActivity(), "新浪微博绑定", false);
            } else {
                sinaView = new CheckBoxView(getActivity(), "新浪微博绑定", true);
                // Publishes the uid for unbindSina; the TENCENT branch below does the same for
                // unbindTencent.
                SubPrefrenceActivity.sinaUid = sinaBind.getUid();
            }

            ViewItem sinaItem = new ViewItem(sinaView);
            bindTableView.addViewItem(sinaItem);

            if (tencentBind == null) {
                tencentView = new CheckBoxView(getActivity(), "腾讯微博绑定", false);
            } else {
                tencentView = new CheckBoxView(getActivity(), "腾讯微博绑定", true);
                SubPrefrenceActivity.tencentUid = tencentBind.getUid();
            }
            ViewItem tencentItem = new ViewItem(tencentView);
            bindTableView.addViewItem(tencentItem);

            logoutItem = new BasicItem(false, "注销");
            bindTableView.addBasicItem(logoutItem);

            // Nothing appears in the table until commit renders the added items.
            bindTableView.commit();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_sub_prefrence_account, container, false);
            bindTableView = (UITableView) view.findViewById(R.id.bindTableView);

            // One listener serves all rows and switches on the clicked index.
            BindClickListener listener = new BindClickListener();
            bindTableView.setClickListener(listener);

            return view;
        }


        /**
         * Maps "qq" to TENCENT and "sina" to SINA and starts OAuth; the loading dialog opens in
         * onStart and on success stays up until the bind broadcast arrives.
         */
        public void oauth(String type) {
            if (type != null) {
                if (type.equals("qq")) {
                    bean = SHARE_MEDIA.TENCENT;
                } else if (type.equals("sina")) {
                    bean = SHARE_MEDIA.SINA;
                }
            }
            if (bean != null) {
                controller.doOauthVerify(getActivity(), bean, new SocializeListeners.UMAuthListener() {

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        ((SubPrefrenceActivity) getActivity()).dismissLoadingDialog();
                        Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(getActivity(), "取消授权", Toast.LENGTH_SHORT).show();
                        // The loading dialog is shown in onStart and closed here on cancel, and on
                        // every failure. On success it is closed when the bind broadcast arrives.
                        updateProgress.dismiss();
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        ((SubPrefrenceActivity) getActivity()).showLoadingDialog();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // Authorization counts as successful only when the returned bundle carries
                        // a non-empty uid.
                        if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                            // Passes the static bean, which is the platform this oauth call just
                            // selected.
                            getAccesstoken(bean);
                        } else {
                            ((SubPrefrenceActivity) getActivity()).dismissLoadingDialog();
                            Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
        }

        /**
         * Fetches account info for the authorized platform and hands it to the bind service; the
         * outcome comes back as a broadcast to UserBindReceiver.
         */
        public void getAccesstoken(final SHARE_MEDIA bean) {

            //获取微博账户信息并绑定
            controller.getPlatformInfo(getActivity(), bean, new SocializeListeners.UMDataListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(int status, Map<String, Object> info) {
                    // Only status 200 with a non-null map starts a bind; any other status closes
                    // the dialog and shows the status number.
                    if (status == 200 && info != null) {
                        StringBuilder sb = new StringBuilder();
                        Set<String> keys = info.keySet();
                        // Logs only the key names, one per line, not their values.
                        for (String key : keys) {
                            sb.append(key + "\r\n");
                        }
                        Lg.i(sb.toString());

                        //调取接口
                        //绑定
                        Bundle bundle = new Bundle();
                        bundle.putString("source", bean.name());
                        // String.valueOf turns a missing uid into the text "null" rather than
                        // failing.
                        bundle.putString("uid", String.valueOf(info.get("uid")));
                        bundle.putString("access_token", (String) info.get("access_token"));
                        bundle.putString("access_token_secret", (String) info.get("access_token_secret"));
                        bundle.putString("openId", (String) info.get("openid"));
                        bundle.putString("token", ((BaseActivity) getActivity()).getToken());

                        // The service runs the bind under this action and broadcasts the result,
                        // which UserBindReceiver handles.
                        ServiceHelper.getInstance(getActivity()).startService("cn.jalmetia.qianqu.action.user_bind", bundle);
                    } else {
                        ((SubPrefrenceActivity) getActivity()).dismissLoadingDialog();
                        Toast.makeText(getActivity(), "发生错误：" + status, Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }

        @SuppressLint("ParserError")
        private class BindClickListener implements UITableView.ClickListener {

            @Override
            public void onClick(int index) {
                // Indices match the row order that resetBindView builds.
                switch (index) {
                    case 0:
                        // Checked means a bind row existed at the last rebuild, so a click offers
                        // unbinding; unchecked starts OAuth.
                        if (sinaView.isChecked()) {
                            ((SubPrefrenceActivity) getActivity()).showDailog(Constants.LoginDialogMsgType.UNBIND_SINA);
                        } else {
                            SubPrefrenceAccountFragment.this.oauth("sina");
                        }
                        break;
                    case 1:

                        if (tencentView.isChecked()) {
                            ((SubPrefrenceActivity) getActivity()).showDailog(Constants.LoginDialogMsgType.UNBIND_TENCENT);
                        } else {
                            SubPrefrenceAccountFragment.this.oauth("qq");
                        }
                        break;
                    case 2:
                        ((SubPrefrenceActivity) getActivity()).showDailog(Constants.LoginDialogMsgType.LOGOUT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static class SubPrefrenceHelpFragment extends Fragment {

        /**
         * Stores the bundle as arguments; onCreateView reads the "url" key from it.
         */
        public static SubPrefrenceHelpFragment newInstance(Bundle bundle) {
            SubPrefrenceHelpFragment fragment = new SubPrefrenceHelpFragment();

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view;

            // QIANQU_APPTYPE picks the layout. Only the other layout hosts the WebView, which shows
            // the "url" argument.
            if (Constants.QIANQU_APPTYPE) {
                view = inflater.inflate(R.layout.fragment_sub_prefrence_help_qianqu, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_sub_prefrence_help_yilian, container, false);

                WebView mWebView = (WebView) view.findViewById(R.id.wv);
                // Returning true after loading keeps followed links inside this WebView.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);//使用当前WebView处理跳转
                        return true;//true表示此事件在此处被处理，不需要再广播
                    }
                });

                // Single-column layout fits the page content to the screen width.
                mWebView.getSettings()
                        .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWebView.loadUrl(getArguments().getString("url"));
            }


            // Both layouts must contain R.id.version, since this lookup runs for either branch.
            TextView verison = (TextView) view.findViewById(R.id.version);
            verison.setText("版本号：v" + ApplicationUtils.getApplicationVersionName(getActivity()));

            return view;
        }

    }
}
