/*
 * An IntentService that runs user-account requests one at a time on its worker thread, chosen by
 * the intent's action: sign in, profile refresh, third-party account binding, tag subscribe and
 * unsubscribe, tag sync, and a local timeline-count update. Each request first reloads the api
 * client and token from the application, calls the server through api.userOperations(), writes the
 * result into the User, UserBind or UserTag tables through the content resolver, and reports
 * through local broadcasts. Before a stored user row is overwritten, the rise in notice and
 * timeline counts is written to PrefHelper, so that comparison must run before the row changes.
 */
package cn.jalmetia.qianqu.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.api.exceptions.AlreadyBindException;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.ArrayList;

public class UserService extends IntentService {
    private static final String TAG = "UserService";

    /**
     * 返回结果标识
     */
    Constants.Error responseCode = null;

    /**
     * Set again at the start of every request from the application.
     */
    private QianquApi api;

    /**
     * Token as read at the start of the request; later sign-in steps in the same request store a
     * new token elsewhere but leave this field unchanged.
     */
    private String token;

    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * IntentService uses this name for its worker thread.
     */
    public UserService() {
        super("User Service");
    }

    @Override
    public QianquApplication getApplicationContext() {
        return (QianquApplication) super.getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        api = getApplicationContext().getApi();
        token = getApplicationContext().getToken();
        // Not in a field initializer: the service has no base context while it is being built.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Every branch calls getAction().equals, so each intent must carry a non-null action.
        if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_sign_in")) {// 登陆
            // 提取参数
            String source = intent.getStringExtra("source");
            String uid = intent.getStringExtra("uid");
            String access_token = intent.getStringExtra("access_token");
            String access_token_secret = intent.getStringExtra("access_token_secret");
            String open_id = intent.getStringExtra("openId");

            User regUser = null;
            // Locally stored tag ids are sent to the server together with the login credentials.
            String tagIds = UserTag.getLocalUserTagsStr(this);
            try {
                regUser = api.userOperations().login(source,access_token,access_token_secret,uid,open_id,tagIds);
            } catch (Exception e) {
                Lg.e(e);
                // After a failure regUser stays null, so nothing below runs and no sign-in
                // broadcast follows the fail broadcast.
                Intent intent1 = new Intent("cn.jalmetia.qianqu.action.user_login_fail");
                mLocalBroadcastManager.sendBroadcast(intent1);
            }
            // Operations are collected here and applied together in one applyBatch call.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            if (regUser != null) {
                // A stored row with the returned token marks a returning user; otherwise the user
                // is new.
                User tableUser = User.findUserByToken(this, regUser.getToken());

                if (tableUser == null) {// 新用登陆
                    ops.add(ContentProviderOperation.newInsert(User.CONTENT_URI).withValues(getUserValues(regUser)).build());
                    if (regUser.getUserBinds() != null) {
                        for (UserBind userBind : regUser.getUserBinds()) {
                            ops.add(ContentProviderOperation.newInsert(UserBind.CONTENT_URI).withValues(getUserBindValues(regUser, userBind)).build());
                        }
                    }
                    if (regUser.getTags() != null) {
                        // Tag rows are numbered in server order, starting at 1: the first tag gets
                        // 1, the second 2. Tags are inserted only for a new user.
                        int index = 1;
                        for (Tag tag : regUser.getTags()) {
                            ops.add(ContentProviderOperation.newInsert(UserTag.CONTENT_URI).withValues(getUserTagValues(regUser, index, tag)).build());
                            index++;
                        }
                    }
                } else {// 老用户再次登陆，更新用户信息
                    // Counts are compared against the stored row here, before the queued update at
                    // the next step is applied.
                    setNewMsgCount(tableUser, regUser);
                    PrefHelper.setFristUpdate(this, regUser.getToken());
                    setNewTlCount(tableUser,regUser);
                    ops.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(User.CONTENT_URI, String.valueOf(tableUser.getId()))).withValues(getUserValues(regUser)).build());

                    if (regUser.getUserBinds() != null) {
                        for (UserBind userBind : regUser.getUserBinds()) {
                            // Updated in place when a row with this token and source exists,
                            // otherwise inserted, which keeps one row per token and source.
                            UserBind localUserBind = UserBind.findUserBindByTokenAndSource(this, regUser.getToken(), userBind.getSource());
                            if (localUserBind != null) {
                                ops.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(UserBind.CONTENT_URI, String.valueOf(localUserBind.getId()))).withValues(getUserBindValues(regUser, userBind)).build());
                            } else {
                                ops.add(ContentProviderOperation.newInsert(UserBind.CONTENT_URI).withValues(getUserBindValues(regUser, userBind)).build());
                            }
                        }
                    }
                }

                try {
                    // A failed batch is only logged; the token is still saved and the sign-in
                    // broadcast still sent.
                    getContentResolver().applyBatch("cn.jalmetia.qianqu.provider.QianquProvider", ops);
                } catch (Exception e) {
                    Lg.e(e, "新建用户出错");
                } finally {
                    Lg.i("登陆结束");
                }

                // The new token is stored in preferences, in the application and in the api
                // client, so later requests and calls use it.
                PrefHelper.setToken(this, regUser.getToken());
                getApplicationContext().setToken(regUser.getToken());
                getApplicationContext().getApi().setToken(regUser.getToken());
                Intent intent1 = new Intent("cn.jalmetia.qianqu.action.user_sign_in");
                Bundle bundle = new Bundle();
                intent1.putExtras(bundle);
                mLocalBroadcastManager.sendBroadcast(intent1);
            }

        } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_get")) {
            try {
                User user = api.userOperations().getUserProfile();
                // If no local row has the returned token, localUser is null, the count helpers
                // throw, and the catch below skips the update and the broadcast.
                User localUser = User.findUserByToken(this, user.getToken());
                setNewMsgCount(localUser, user);
                setNewTlCount(localUser,user);
                // The row is matched by the token read at the start of the request, not by the
                // token the server returned.
                getContentResolver().update(User.CONTENT_URI, getUserValues(user), "token=?", new String[]{token});
                Intent intent1 = new Intent("cn.jalmetia.qianqu.action.user_get");
                Bundle bundle = new Bundle();
                intent1.putExtras(bundle);
                mLocalBroadcastManager.sendBroadcast(intent1);
                PrefHelper.setFristUpdate(this, token);
            } catch (Exception e) {
                Lg.e(e, "获取用户信息错误");
            }
        } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_bind")) {
            // 提取参数
            String source = intent.getStringExtra("source");
            String uid = intent.getStringExtra("uid");
            String access_token = intent.getStringExtra("access_token");
            String access_token_secret = intent.getStringExtra("access_token_secret");
            String open_id = intent.getStringExtra("openId");
            // Token of the signed-in user, attached to the bind record at the next step so the row
            // belongs to that user.
            String uToken = intent.getStringExtra("token");

            UserBind userBindReg = null;
            // Remains true after AlreadyBindException. That case sends user_already_bind and sets
            // responseCode, so the user_bind broadcast below is skipped for this bind only.
            responseCode = null;
            Boolean bindSuccess = true;
            try {
                userBindReg = api.userOperations().bind(source, access_token, access_token_secret, uid, open_id);
                userBindReg.setToken(uToken);
            } catch (AlreadyBindException e) {
                responseCode = Constants.Error.ALREADY_BIND;
                Intent intent1 = new Intent("cn.jalmetia.qianqu.action.user_already_bind");
                mLocalBroadcastManager.sendBroadcast(intent1);
            } catch (Exception e) {
                Lg.e(e);
                // userBindReg stays null, so nothing is written, but user_bind is still broadcast
                // with bindSuccess false.
                bindSuccess = false;
            }

            if (responseCode == null) {
                if (userBindReg != null) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    // Same update-or-insert rule as at sign-in, keyed on the token from the intent
                    // and the returned source.
                    UserBind localUserBind = UserBind.findUserBindByTokenAndSource(this, uToken, userBindReg.getSource());
                    if (localUserBind != null) {
                        ops.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(UserBind.CONTENT_URI, String.valueOf(localUserBind.getId()))).withValues(getUserBindValues(userBindReg)).build());
                    } else {
                        ops.add(ContentProviderOperation.newInsert(UserBind.CONTENT_URI).withValues(getUserBindValues(userBindReg)).build());
                    }

                    try {
                        getContentResolver().applyBatch("cn.jalmetia.qianqu.provider.QianquProvider", ops);
                    } catch (Exception e) {
                        Lg.e(e, "新建用户出错");
                    } finally {
                        Lg.i("绑定结束");
                    }
                }

                Intent intent1 = new Intent("cn.jalmetia.qianqu.action.user_bind");
                intent1.putExtra("bindSuccess",bindSuccess);
                mLocalBroadcastManager.sendBroadcast(intent1);
            }
        } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_subscribe")) {// 订阅标签
            // The tag must arrive as a Serializable extra; only the server is called, with no
            // local write and no broadcast.
            Tag tag = (Tag) intent.getSerializableExtra("tag");
            try {
                api.userOperations().subscribe(tag.getTagId());
            } catch (Exception e) {
                Lg.e(e);
            }

        } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_unsubscribe")) {// 取消订阅标签
            Tag tag = (Tag) intent.getSerializableExtra("tag");
            try {
                api.userOperations().unSubscribe(tag.getTagId());
            } catch (Exception e) {
                Lg.e(e);
            }
            // Signed in, the home reads 我的兴趣 from the server: it reloads once the server has the change.
            mLocalBroadcastManager.sendBroadcast(new Intent("cn.jalmetia.qianqu.action.user_unsubscribe"));
        } else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_sync_tag")) {// 同步标签
            String tagIds = intent.getStringExtra("tagIds");
            try {
                // Runs the same steps as user_get, including its user_get broadcast, but skips the
                // setFristUpdate call.
                User user = api.userOperations().syncTag(tagIds);
                User localUser = User.findUserByToken(this, user.getToken());
                setNewMsgCount(localUser, user);
                setNewTlCount(localUser,user);
                getContentResolver().update(User.CONTENT_URI, getUserValues(user), "token=?", new String[]{token});
                Intent intent1 = new Intent("cn.jalmetia.qianqu.action.user_get");
                Bundle bundle = new Bundle();
                intent1.putExtras(bundle);
                mLocalBroadcastManager.sendBroadcast(intent1);
            } catch (Exception e) {
                Lg.e(e);
            }
        }else if(intent.getAction().equals("cn.jalmetia.qianqu.action.user_update_timeline_count")){
            // Needs a stored row for the current token, since localUser is used unchecked. A
            // missing extra keeps the stored count; an extra of 12 stores 12. No broadcast is
            // sent.
            User localUser = User.findUserByToken(this,token);
            localUser.setTimelineCount(intent.getIntExtra("timeline_count",localUser.getTimelineCount()));
            getContentResolver().update(User.CONTENT_URI,getUserValues(localUser),"token=?",new String[]{token});
        }
    }

    private void setNewMsgCount(User localUser, User user) {
        // Server count minus stored count: 8 against 5 stores 3. A lower server count, such as 4
        // against 5, gives a negative value and leaves the preference unchanged.
        int count = user.getNoticesCount() - localUser.getNoticesCount();
        if (count >= 0) {
            PrefHelper.setNewMsgCount(this, user.getToken(), count);
        }
    }

    private void setNewTlCount(User localUser, User user) {
        // Same rule as for notices: with 20 on the server and 15 stored, 5 is saved; a negative
        // difference is not saved.
        int count = user.getTimelineCount() - localUser.getTimelineCount();
        if (count >= 0) {
            PrefHelper.setNewTlCount(this, user.getToken(), count);
        }
    }

    private ContentValues getUserTagValues(User regUser, int index, Tag tag) {
        ContentValues tagValues = new ContentValues();
        tagValues.put("token", regUser.getToken());
        tagValues.put("tag_id", tag.getTagId());
        tagValues.put("tag_name", tag.getName());
        // index_num carries the position counted by the sign-in loop.
        tagValues.put("index_num", index);
        return tagValues;
    }

    private ContentValues getUserBindValues(User regUser, UserBind userBind) {
        ContentValues userBindValues = new ContentValues();
        // The token comes from the user, which links every bind row to the user who is signing in.
        userBindValues.put("token", regUser.getToken());
        userBindValues.put("source", userBind.getSource());
        userBindValues.put("uid", userBind.getUid());
        userBindValues.put("access_token", userBind.getAccessToken());
        userBindValues.put("access_token_secret", userBind.getAccessTokenSecret());
        return userBindValues;
    }

    private ContentValues getUserBindValues(UserBind userBind) {
        ContentValues userBindValues = new ContentValues();
        // The token comes from the bind itself, set from the intent's token extra in the bind
        // branch.
        userBindValues.put("token", userBind.getToken());
        userBindValues.put("source", userBind.getSource());
        userBindValues.put("uid", userBind.getUid());
        userBindValues.put("access_token", userBind.getAccessToken());
        userBindValues.put("access_token_secret", userBind.getAccessTokenSecret());
        return userBindValues;
    }

    private ContentValues getUserValues(User regUser) {
        // No _id is included, so the same values serve both inserts and updates matched by id or
        // token.
        ContentValues userValues = new ContentValues();
        userValues.put("nick", regUser.getNick());
        userValues.put("token", regUser.getToken());
        userValues.put("avatar", regUser.getAvatar());
        userValues.put("type", regUser.getType());
        userValues.put("description", regUser.getDescription());
        userValues.put("followers_count", regUser.getFollowersCount());
        userValues.put("followings_count", regUser.getFollowingsCount());
        userValues.put("notices_count", regUser.getNoticesCount());
        userValues.put("forward_count", regUser.getForwardCount());
        userValues.put("like_count", regUser.getLikeCount());
        userValues.put("favorites_count", regUser.getFavoritesCount());
        userValues.put("tags_count", regUser.getTagsCount());
        // timelines_count is filled from getTimelineCount, which is how the timeline-count branch
        // saves its new value.
        userValues.put("timelines_count", regUser.getTimelineCount());
        return userValues;
    }
}
