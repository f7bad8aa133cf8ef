/*
 * Shows one confirmation dialog whose layout, text and OK action are all chosen by the integer
 * alertType argument: deleting a message, inviting a friend, quitting, login or binding prompts,
 * unbinding or logout, clearing the cache, updating, and uninstalling an old package. onCreate
 * reads the arguments that belong to the chosen type and casts the host activity to the matching
 * listener. onCreateView makes one sub-layout visible, fills in its text, and wires the OK button
 * to that type's action. Network and cleanup work runs in inner AsyncTask classes, which share the
 * fragment's api, context, msg and edit-field state. onDismiss sends a tab-back callback only for
 * some login prompts.
 */
package cn.jalmetia.qianqu.ui.fragments.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Message;
import cn.jalmetia.qianqu.models.Update;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.providers.BookmarksProviderWrapper;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.LoginActivity;
import cn.jalmetia.qianqu.ui.activity.MessageListActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverDetailActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.utils.ApptypeUtils;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Constants.LoginDialogMsgType;
import cn.jalmetia.qianqu.utils.IOUtils;
import cn.jalmetia.qianqu.utils.UpateDownloadManager;

/**
 * 通用确认对话框，类型由参数 alertType 决定
 */
@SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError"})
public class ConfirmDialogFragment extends DialogFragment {

    int mNum;
    protected RelativeLayout confrimLayout;
    protected RelativeLayout shareLayout;
    protected RelativeLayout updateLayout;
    private RelativeLayout uninstallLayout;
    protected TextView title;
    protected TextView confrimText;
    protected TextView updateText;
    protected Button mOkButton;
    protected Button mCancelButton;
    // The message to delete. It is passed back unchanged to the host listener once the server
    // deletion returns a result.
    private Message msg;
    private OnMsgdelLisener mylisener;
    private Context context;
    private User user;
    // Holds the invite text that SentWeiboTask reads from the edit field when it runs.
    private String message;
    // Comes from the "type" argument and is sent as the second argument of sentWeibo.
    private String weibo;
    private String token;
    private EditText eidt;
    private QianquApi api;
    // For BIND this is read in onCreate; for LOGIN it is read again when OK is clicked.
    private int requestCode;
    private GotoLoginLisener gotoLoginLisener;
    private GotoBindLisener gotoBindLisener;
    private UnbindLisener unbindLisener;
    private Update update;
    // BIND reads this in onCreate, while LOGIN and UNBIND read it in onCreateView and again when
    // OK is clicked. onDismiss relies on whatever value was last stored.
    private Constants.LoginDialogMsgType msgType;

    /**
     * 判断类型
     */
    private Integer type;

    /**
     * Creates a new instance with the given arguments.
     */
    public static ConfirmDialogFragment newInstance(Bundle args) {
        // The bundle must hold an int under "alertType" and also the keys that type reads, for
        // example "msg" for DEL_MSG, or "user", "type" and "token" for INVITE.
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Reads the dialog type and its related data from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the platform title bar, so the title TextView inside the layout is the only
        // heading.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The host activity is stored here and later cast to BaseActivity and Activity, so the
        // host has to be a BaseActivity.
        context = getActivity();
        // getInt returns 0 when the key is missing, so that type is the one that gets used.
        type = getArguments().getInt("alertType");

        switch (type) {
            // 删除消息
            case Constants.AlertType.DEL_MSG:
                msg = (Message) getArguments().getSerializable("msg");
                // DEL_MSG requires the host to be a MessageListActivity; any other host makes this
                // cast throw ClassCastException.
                mylisener = (MessageListActivity) getActivity();
                break;
            // 邀请好友
            case Constants.AlertType.INVITE:
                user = (User) getArguments().getSerializable("user");
                weibo = getArguments().getString("type");
                token = getArguments().getString("token");
                break;
            // 需要登录
            case Constants.AlertType.LOGIN:
                msg = (Message) getArguments().getSerializable("msg");
                // The login listener is assigned only when the host is a DiscoverHomeActivity;
                // otherwise it stays null.
                if (getActivity() instanceof DiscoverHomeActivity)
                    gotoLoginLisener = (DiscoverHomeActivity) getActivity();
                break;
            // 账号设置：解除微博绑定或注销
            case Constants.AlertType.UNBIND:
                if (getActivity() instanceof UnbindLisener)
                    unbindLisener = (UnbindLisener) getActivity();
                break;
            case Constants.AlertType.UPDATE:
                update = (Update) getArguments().getSerializable("updateInfo");
                break;
            // 需要绑定微博
            case Constants.AlertType.BIND:
                // BIND reads msgType here because its branch in onCreateView switches on the field
                // without reading the arguments again.
                msgType = (Constants.LoginDialogMsgType) getArguments().getSerializable("msgType");
                requestCode = getArguments().getInt("requestCode");
                if (getActivity() instanceof DiscoverDetailActivity)
                    gotoBindLisener = (DiscoverDetailActivity) getActivity();
                break;
            default:
                break;

        }
        // The api client comes from the BaseActivity's application context; DelTask and
        // SentWeiboTask call it off the main thread.
        api = ((BaseActivity) context).getApplicationContext().getApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.confirm_dialog, container, false);
        title = (TextView) v.findViewById(R.id.title);
        confrimLayout = (RelativeLayout) v.findViewById(R.id.confrim);
        shareLayout = (RelativeLayout) v.findViewById(R.id.share_edit);
        updateLayout = (RelativeLayout) v.findViewById(R.id.update);
        uninstallLayout = (RelativeLayout) v.findViewById(R.id.uninstall);
        mOkButton = (Button) v.findViewById(R.id.BtnOk);
        mCancelButton = (Button) v.findViewById(R.id.BtnCancel);
        confrimText = (TextView) v.findViewById(R.id.confrim_text);
        updateText = (TextView) v.findViewById(R.id.update_Text);
        switch (type) {
            // 删除消息
            case Constants.AlertType.DEL_MSG:
                confrimLayout.setVisibility(View.VISIBLE);
                title.setText("删除消息");
                break;
            // 邀请好友
            case Constants.AlertType.INVITE:
                shareLayout.setVisibility(View.VISIBLE);
                eidt = (EditText) v.findViewById(R.id.edit_Text);
                // Prefills the invite as "@", the user's nick, a space, the share_text string
                // resource, then the link. The user can still edit it, because SentWeiboTask reads
                // the field only when it sends.
                eidt.setText("@" + user.getNick() + " " + getActivity().getText(R.string.share_text) + "http://www.sharelink.example");
                title.setText("邀请好友");
                break;
            // 是否退出应用
            case Constants.AlertType.QUIT:
                confrimLayout.setVisibility(View.VISIBLE);
                confrimText.setText("分手总有不舍，期待下次重逢！确定离开？");
                break;
            // 需要登录
            case Constants.AlertType.LOGIN:
                confrimLayout.setVisibility(View.VISIBLE);
                // The origin of the login prompt is read here; onDismiss later uses it to decide
                // whether to call tabback.
                msgType = (LoginDialogMsgType) getArguments().getSerializable("msgType");
                // Picks the prompt by where the login was triggered. Any origin not listed gets
                // the generic text that ends with a question.
                switch (msgType) {
                    case LOGIN_FROM_TAB_ME:
                        confrimText.setText("亲，登录后才可以浏览更多感兴趣的优质资讯！");
                        break;
                    case LOGIN_FROM_TAB_TIMELINE:
                        confrimText.setText("亲，登录后才可以浏览名人和好友推荐的资讯！");
                        break;
                    case LOGIN_FROM_SUBSCRIBE_BTN:
                        confrimText.setText("亲，登录后才可以关注更多兴趣和好友哦。");
                        break;
                    case LOGIN_FROM_DISCOVER_DETAIL_SHARE:
                        confrimText.setText("亲，登录后才可以与好友分享优质资讯哦。现在登录？");
                        break;
                    case LOGIN_FROM_DISCOVER_DETAIL_RECOMMAND:
                        confrimText.setText("亲，登录后才可以向好友推荐分享优质资讯哦。现在登录？");
                        break;
                    default:
                        confrimText.setText("亲，登录后才可以浏览更多感兴趣的优质资讯！现在登录？");
                        break;
                }
                break;
            case Constants.AlertType.UNBIND:
                // When msgType matches none of the three cases, the confirm text keeps whatever
                // the layout already holds.
                msgType = (LoginDialogMsgType) getArguments().getSerializable("msgType");
                confrimLayout.setVisibility(View.VISIBLE);
                switch (msgType) {
                    case UNBIND_SINA:
                        confrimText.setText("是否解除新浪微博绑定？");
                        break;
                    case UNBIND_TENCENT:
                        confrimText.setText("是否解除腾讯微博绑定？");
                        break;
                    case LOGOUT:
                        confrimText.setText("是否确认注销用户？");
                        break;
                    default:
                        break;
                }
                break;
            // 清除缓存
            case Constants.AlertType.CLEAN:
                confrimLayout.setVisibility(View.VISIBLE);
                confrimText.setText("确定清除缓存？");
                break;
            case Constants.AlertType.UPDATE:
                updateLayout.setVisibility(View.VISIBLE);
                // The change log from the update info is shown as the body, and the OK button is
                // relabelled as the update action.
                updateText.setText(update.getChangeLog());
                title.setText("检测到新版本");
                mOkButton.setText("更新");
                break;
            // 需要绑定微博
            case Constants.AlertType.BIND:
                confrimLayout.setVisibility(View.VISIBLE);
                switch (msgType) {
                    case BIND_SINA:
                        confrimText.setText("亲,需要绑定新浪后才能分享内容。");
                        break;
                    case BIND_TENCENT:
                        confrimText.setText("亲,需要绑定腾讯后才能分享内容。");
                        break;
                    default:
                        break;
                }
                break;
            case Constants.AlertType.UNINSTALL_OLD_APP:
                uninstallLayout.setVisibility(View.VISIBLE);
                title.setText("系统通知");
                mOkButton.setText("卸载");
                break;
        }

        // Runs the action for the current type, then reaches the shared dismiss at the end. The
        // UNBIND branch dismisses and returns on its own.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (type) {
                    // 删除消息
                    case Constants.AlertType.DEL_MSG:
                        // The message id is turned into a string for the AsyncTask parameters, and
                        // DelTask parses it back to an int.
                        new DelTask().execute(String.valueOf(msg.getId()));
                        break;
                    // 邀请好友
                    case Constants.AlertType.INVITE:
                        new SentWeiboTask().execute(weibo);
                        break;
                    // 是否退出应用
                    case Constants.AlertType.QUIT:
                        ((BaseActivity) context).exitApp();
                        break;
                    // 需要登录
                    case Constants.AlertType.LOGIN:
                        // requestCode is re-read here because onCreate stores it only for BIND.
                        // The login activity is started from the host activity, so the host
                        // receives the result.
                        requestCode = getArguments().getInt("requestCode");
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        getActivity().startActivityForResult(intent, requestCode);
                        break;
                    // 账号设置：解除微博绑定或注销
                    case Constants.AlertType.UNBIND:
                        // Each UNBIND case calls the host listener, dismisses and returns, so the
                        // shared dismiss below is never reached for this type.
                        msgType = (LoginDialogMsgType) getArguments().getSerializable("msgType");
                        confrimLayout.setVisibility(View.VISIBLE);
                        switch (msgType) {
                            case UNBIND_SINA:
                                unbindLisener.unbindSina();
                                dismiss();
                                return;
                            case UNBIND_TENCENT:
                                unbindLisener.unbindTencent();
                                dismiss();
                                return;
                            case LOGOUT:
                                unbindLisener.logout();
                                dismiss();
                                return;
                            default:
                                dismiss();
                                return;
                        }
                    // 清除缓存
                    case Constants.AlertType.CLEAN:
                        new CleanTask().execute();
                        break;
                    case Constants.AlertType.UPDATE:
                        // The download starts only when the SD card exists and getSDFreeSize
                        // returns at least 5. For example, a return of 3 shows the low-space toast
                        // and skips the download. The dialog is dismissed either way.
                        if (IOUtils.ExistSDCard()) {
                            if (IOUtils.getSDFreeSize() < 5) {
                                Toast.makeText(getActivity(), "内存卡空间不够！", Toast.LENGTH_LONG).show();
                                break;
                            }
                            update(update.getDownUrl());
                            break;
                        } else {
                            Toast.makeText(getActivity(), "SD卡不存在！", Toast.LENGTH_LONG).show();
                            break;
                        }
                    // 需要绑定微博
                    case Constants.AlertType.BIND:
                        // Passes the request code from the arguments to the host, which starts the
                        // binding flow.
                        gotoBindLisener.gotoBInd(requestCode);
                        break;
                    // 卸载旧版本
                    case Constants.AlertType.UNINSTALL_OLD_APP:
                        // ACTION_DELETE with a "package:" URI asks the system uninstaller to
                        // remove the package named by OlD_PACKAGE_NAME.
                        Uri packageURI = Uri.parse("package:" + Constants.OlD_PACKAGE_NAME);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        startActivity(uninstallIntent);
                        break;
                }
                // The dialog closes right away while any started task keeps running. The tasks'
                // onPostExecute methods use the stored context, not the fragment's views.
                dismiss();
            }
        });

        // Cancel only dismisses, but onDismiss still runs, so a LOGIN prompt from a tab also
        // triggers tabback here.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Runs on every dismissal, including OK, cancel and back. For a LOGIN prompt raised from
        // the me or timeline tab, it asks the listener to return to the previous tab.
        switch (type) {
            case Constants.AlertType.LOGIN:
                if (msgType != null && (msgType == LoginDialogMsgType.LOGIN_FROM_TAB_ME
                        || msgType == LoginDialogMsgType.LOGIN_FROM_TAB_TIMELINE))
                    gotoLoginLisener.tabback();
                break;
            default:
                break;
        }
        super.onDismiss(dialog);
    }

    // Builds an ApptypeUtils from the stored context, takes its download manager, and hands it the
    // download URL.
    public void update(String url) {
        ApptypeUtils app = new ApptypeUtils(context);
        UpateDownloadManager downloadManager = app.getDm();
        downloadManager.update(url);
    }

    /**
     * 删除消息接口
     */
    public interface OnMsgdelLisener {
        /**
         * Receives the fragment's own Message object after the server call returns a non-null
         * result.
         */
        public void del(Message msg);
    }

    /**
     * 需要登录的回调函数
     */
    public interface GotoLoginLisener {
        /**
         * Only tabback is called from this class, from onDismiss.
         */
        public void tabback();

        public void gotoLogin(int requestCode);
    }

    /**
     * 需要绑定函数
     */
    public interface GotoBindLisener {
        public void gotoBInd(int requestCode);
    }

    // Host activities that implement this get exactly one of the three calls, chosen by msgType
    // when OK is clicked.
    public interface UnbindLisener {
        public void unbindSina();

        public void unbindTencent();

        public void logout();
    }

    /**
     * 删除消息后台线程
     */
    class DelTask extends AsyncTask<String, Void, Message> {
        /**
         * This stays null when the api call or the id parsing throws, so onPostExecute shows the
         * failure toast.
         */
        Message delMsg = null;

        @Override
        @SuppressLint("ParserError")
        protected Message doInBackground(String... params) {

            try {
                delMsg = api.discoverOperations().delMsg(Integer.parseInt(params[0]));
            } catch (Exception e) {

            }
            return delMsg;
        }

        @Override
        protected void onPostExecute(Message delMsg) {
            if (delMsg != null) {
                // Passes the fragment's msg to the listener, not the object returned by the
                // server.
                mylisener.del(msg);
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            super.onPostExecute(delMsg);
        }
    }

    class SentWeiboTask extends AsyncTask<String, Void, String> {
        /**
         * This starts true and becomes false only when an exception is caught. The returned string
         * is always "success", so onPostExecute decides by this flag alone.
         */
        Boolean isSuccess = true;

        @Override
        @SuppressLint("ParserError")
        protected String doInBackground(String... params) {
            try {
                // Reads the edit field from the background thread when the task runs, so later
                // edits are not picked up.
                message = eidt.getText().toString();

                // Sends the edited text together with the type string from the arguments; the
                // remaining three arguments are null.
                api.userOperations().
                        sentWeibo(message, params[0], null, null, null);

            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isSuccess)
                Toast.makeText(context, "邀请成功", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, "邀请失败，网络异常。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除缓存和Cookie
     */
    class CleanTask extends AsyncTask<String, Void, String> {
        @Override
        @SuppressLint("ParserError")
        protected String doInBackground(String... params) {
            // Clears stored data through the provider wrapper with the flags shown, using the host
            // as an Activity.
            BookmarksProviderWrapper.clearHistoryAndOrBookmarks((Activity) context, true, false);
            // Makes sure the cookie sync manager exists before all WebView cookies are removed.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            // The success toast always appears once doInBackground returns, because the task
            // reports no failure state.
            Toast.makeText(context, "清除缓存成功", Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }
}
