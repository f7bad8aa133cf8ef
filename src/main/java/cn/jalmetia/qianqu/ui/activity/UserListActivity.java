/*
 * Shows a list of users in one fragment, titled and set up from the request type on the launching
 * intent. For keyword search it also shows a search bar whose button passes the key to the
 * fragment. onCreate takes the intent extras (or the saved state) as a bundle, builds the views,
 * and adds the fragment with that bundle only when the content container is empty. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and it forwards
 * status updates to the fragment. The same bundle, with extra keys added, becomes the arguments of
 * the invite confirmation dialog.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.TagSearch;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.components.SubscribeButton;
import cn.jalmetia.qianqu.ui.fragments.UserListFragment;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

@SuppressLint("ParserError")
public class UserListActivity extends BaseActivity implements
        SubscribeButton.InviteClickListener {
    private static final String TAG = "UserListActivity";
    private TextView title;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private Fragment prev;
    private Bundle bundle;
    private UserListFragment userListFragment;
    /**
     * Set only for the Sina and Tencent request types and null for the others; invite passes it to
     * the dialog under "type".
     */
    private String weiboType;
    private RelativeLayout searchbar;
    private Button searchBtm;
    private ImageView searchCancel;
    private EditText searchKey;
    private LinearLayout prompt;

    // 广播接收对象
    private UpdateStateReceiver updateStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        // The launching intent's extras are preferred, and the saved state is used only when there
        // is no intent; this bundle is also what invite later writes into.
        bundle = getIntent() == null ? savedInstanceState : getIntent().getExtras();
        initView();
        Lg.d(TAG, "onCreate Intent-->>" + getIntent() + "Bundle-->>" + savedInstanceState);
        showFragments(bundle);

        //构造广播接收器对象
        updateStateReceiver = new UpdateStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.jalmetia.qianqu.action.userList_update_status");
        mLocalBroadcastManager.registerReceiver(updateStateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(updateStateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Lg.d(TAG, "onSaveInstanceState Intent-->>" + getIntent() + "Bundle-->>" + outState);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ParserError")
    private void initView() {

        // If the extra is missing, type is null, no branch below matches, and the title keeps the
        // layout's text.
        Constants.UserListRequestType type = (Constants.UserListRequestType) getIntent().getSerializableExtra("type");

        title = (TextView) findViewById(R.id.base_title_tv);
        if (Constants.UserListRequestType.FIND_FRIENDS_BY_KEY == type) {
            title.setText(R.string.find_friends);

        } else if (Constants.UserListRequestType.FIND_FRIENDS_SINA == type) {
            title.setText(R.string.sina_friends);
            weiboType = Constants.PLATFORM.SINA.toString();
        } else if (Constants.UserListRequestType.FIND_FRIENDS_TENCENT == type) {
            title.setText(R.string.tencent_friends);
            weiboType = Constants.PLATFORM.TENCENT.toString();
        } else if (Constants.UserListRequestType.FANS == type) {
            title.setText(R.string.my_fans);
        }

        //search_bar and prompt
        searchbar = (RelativeLayout) findViewById(R.id.search_layout);
        searchKey = (EditText) findViewById(R.id.search_key);
        searchBtm = (Button) findViewById(R.id.search_btm);
        searchCancel = (ImageView) findViewById(R.id.cancel);
        prompt = (LinearLayout) findViewById(R.id.prompt);

        // The cancel icon follows the field: it is hidden once the text becomes empty and shown
        // again after any change that leaves text in it.
        searchKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if ("".equals(searchKey.getText().toString())) {
                    searchCancel.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(searchKey.getText().toString())) {
                    searchCancel.setVisibility(View.VISIBLE);
                }
            }
        });

        searchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchKey.setText("");
                searchCancel.setVisibility(View.GONE);
            }
        });

        // The search bar, keyboard and prompt are shown only for keyword search; for the other
        // types they keep their layout visibility.
        if (Constants.UserListRequestType.FIND_FRIENDS_BY_KEY == type) {
            searchbar.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchKey, 0);
            prompt.setVisibility(View.VISIBLE);
        }

        searchBtm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = searchKey.getText().toString();
                // The key is not trimmed, so only a truly empty field gets the alert; a key of
                // spaces is still searched.
                if ("".equals(key)) {
                    Toast.makeText(context, R.string.search_alert, Toast.LENGTH_LONG).show();
                } else {
                    prompt.setVisibility(View.GONE);
                    userListFragment.initDate(searchKey.getText().toString());
                    System.out.println(searchKey.getText().toString());
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    @SuppressLint("ParserError")
    private void showFragments(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the restored fragment is found here, so a second copy
        // is not added; the new one gets the intent bundle as its arguments.
        userListFragment = (UserListFragment) fragmentManager.findFragmentById(R.id.content);
        if (userListFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            userListFragment = UserListFragment.newInstance(bundle);
            transaction.replace(R.id.content, userListFragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first dismisses the fragment's progress layout if it is showing and finishes only
        // on a later press; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (userListFragment.getIsProgressShow()) {
                userListFragment.getProgressLayout().setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void invite(User user) {
        // Works as a toggle: an existing dialog tagged "dialog" is removed, and otherwise a new
        // one is shown. The dialog arguments are the activity's own bundle, so alertType, user and
        // type stay in it after the call.
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        } else {

            // Create and show the dialog.
            bundle.putInt("alertType", Constants.AlertType.INVITE);
            bundle.putSerializable("user", user);
            bundle.putString("type", weiboType);
            ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance(bundle);
            newFragment.show(ft, "dialog");
        }
    }

    /**
     * 广播接收器
     */
    class UpdateStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The TagSearch carried by the broadcast goes straight to the fragment, which applies
            // the status change to its list.
            TagSearch updateTag = (TagSearch) intent.getSerializableExtra("TagSearch");
            userListFragment.updateState(updateTag);
        }

    }

}
