/*
 * Builds a settings screen inside DiscoverHomeActivity from an account button and two table lists,
 * and routes each row tap by its position to an action. The host activity is captured in onCreate
 * and supplies the login state, the local broadcast manager and the update check. A receiver
 * registered in onActivityCreated and removed in onDestroy retitles the account button when
 * sign-in or logout broadcasts arrive. The first list is rebuilt on every onResume so its
 * night-mode checkbox follows the stored preference. The second list is built once per view.
 */
package cn.jalmetia.qianqu.ui.fragments.prefrence;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UIButton;
import br.com.dina.ui.widget.UITableView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.LoginActivity;
import cn.jalmetia.qianqu.ui.activity.UserFeedbackActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.SubPrefrenceActivity;
import cn.jalmetia.qianqu.ui.components.CheckBoxView;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.PrefHelper;
import cn.jalmetia.qianqu.utils.ScreenModeController;

public class PrefrenceFragment extends Fragment {
	
	private UITableView commonTableView, otherTableView;
	private UIButton accountButtonView;
	
	private DiscoverHomeActivity activity;
	private TextView title;
	private CheckBoxView nightMode;
	private Context context;
	
	private UserSignInReceiver userLoginReceiver;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private ConfirmDialogFragment cleanDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a DiscoverHomeActivity; any other host throws
		// ClassCastException here.
		activity = (DiscoverHomeActivity) getActivity();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onActivityCreated on the same manager.
		activity.mLocalBroadcastManager.unregisterReceiver(userLoginReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_prefrence, null);

		// title
		title = (TextView) v.findViewById(R.id.base_title_tv);
		title.setText("设置");
		
		// account 
		accountButtonView = (UIButton) v.findViewById(R.id.accountButtonView);
		// This sets only the initial title; later changes arrive through UserSignInReceiver.
		if (activity.isLogin()) {
			accountButtonView.setTitle("账户设置");
		} else {
			accountButtonView.setTitle("登录");
		}
		accountButtonView.addClickListener(new AccountClickListener());

		// common list, filled in onResume
		commonTableView = (UITableView) v.findViewById(R.id.commonTableView);

		// other list
		otherTableView = (UITableView) v.findViewById(R.id.otherTableView);
		createOtherList();
		// Unlike the first list, this one is not cleared first, so createOtherList must run only
		// once per inflated view.
		otherTableView.commit();

		return v;
	}

	private void createCommonList() {
		// Clearing first keeps repeated calls from onResume and changeNightMode from stacking
		// duplicate rows.
		commonTableView.clear();
		
		CommonClickListener listener = new CommonClickListener();
		commonTableView.setClickListener(listener);
		
		nightMode = new CheckBoxView(activity, "夜间模式切换", PrefHelper.getNightMode(activity));
		// This replaces nightMode with a new box checked from the stored preference, and that
		// replacement is the one wrapped and added below.
		setNightModeState();
		ViewItem viewItem = new ViewItem(nightMode);
		// Rows are added in the order CommonClickListener expects: the checkbox is index 0 and the
		// cache row is index 1.
		commonTableView.addViewItem(viewItem);
		
		BasicItem clearCacheItem = new BasicItem(false, "清除缓存");
		commonTableView.addBasicItem(clearCacheItem);
		
		commonTableView.commit();
	}

	private void createOtherList() {
		OtherClickListener listener = new OtherClickListener();
		otherTableView.setClickListener(listener);
		
		BasicItem aboutItem = new BasicItem("关于");
		otherTableView.addBasicItem(aboutItem);

		BasicItem feedbackItem = new BasicItem("反馈");
		otherTableView.addBasicItem(feedbackItem);

		BasicItem shareItem = new BasicItem(false, "分享");
		// Rows are indexed by insertion order, so about, feedback, share and update map to 0 to 3
		// in OtherClickListener; reordering them here requires matching that switch.
		otherTableView.addBasicItem(shareItem);

		BasicItem updateItem = new BasicItem(false, "检查更新");
		otherTableView.addBasicItem(updateItem);
	}
	
	class UserSignInReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added to the filter in onActivityCreated reach this method; any
			// other action leaves the title unchanged.
			if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_sign_in")) {
				accountButtonView.setTitle("账户设置");
			} else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_logout")) {
				accountButtonView.setTitle("登录");
			}
		}
	}

	private class AccountClickListener implements UIButton.ClickListener {
		@Override
		public void onClick(View v) {
			if (activity.isLogin()) {
				// A signed-in user opens the account page; otherwise the login screen opens
				// instead.
				goSubPrefrence(Constants.PREFRENCE_ACTIVITY_TYPE.ACCOUNT);
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userLoginReceiver = new UserSignInReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.jalmetia.qianqu.action.user_sign_in");
		filter.addAction("cn.jalmetia.qianqu.action.user_logout");
		activity.mLocalBroadcastManager.registerReceiver(userLoginReceiver, filter);
	}

	private class CommonClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			switch (index) {
			case 0:
				changeNightMode();
				break;
			case 1:
				clearCookies();
				break;
			default:
				break;
			}
		}
	}

	private class OtherClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			switch (index) {
			case 0:
				goSubPrefrence(Constants.PREFRENCE_ACTIVITY_TYPE.ABOUT);
				break;
			case 1:
				feedback();
				break;
			case 2:
				share();
				break;
			case 3:
				checkUpdate();
				break;
			default:
				break;
			}
		}
	}
	
	private void goSubPrefrence(Constants.PREFRENCE_ACTIVITY_TYPE type) {
		Intent intent = new Intent();
		intent.setClass(activity, SubPrefrenceActivity.class);
		Bundle bundle = new Bundle();
		// The receiving activity gets the page type as a serializable extra under the key "type".
		bundle.putSerializable("type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void feedback() {
		Intent intent = new Intent();
		intent.setClass(activity, UserFeedbackActivity.class);
		startActivity(intent);
	}
	
	private void setNightModeState(){
		if (PrefHelper.getNightMode(activity)) {
			nightMode = new CheckBoxView(activity, "夜间模式切换", true);
		} else {
			nightMode = new CheckBoxView(activity, "夜间模式切换", false);
		}
	}
	
	private void changeNightMode(){
		// The current checkbox state decides the direction. For example, with the preference false
		// the box is unchecked, so a tap sets brightness to 10 and stores true. The list rebuild
		// then shows the box checked.
		if (nightMode.isChecked()) {
			ScreenModeController.restoreScreenBrightAndMode(getActivity());
			PrefHelper.setNightMode(getActivity(), false);
		}else {
			ScreenModeController.setBrightness(getActivity(),
					10);
			PrefHelper.setNightMode(getActivity(), true);
		}
		// Rebuilding recreates the checkbox from the preference just written, so the displayed
		// state matches the stored one.
		createCommonList();
		Toast.makeText(activity, "切换夜间模式", Toast.LENGTH_SHORT).show();
	}

	private void share() {
		ApplicationUtils.shareApp(getActivity(), "推荐千趣",
				"我正在使用千趣，这是一款能帮我发现新鲜有趣内容的浏览器，它会根据我的兴趣爱好推荐我感兴趣的内容，我觉得很好玩，你也来一起试试吧。 - http://www.shareapp.example");
	}

	@SuppressLint("ParserError")
	private void checkUpdate() {
		((DiscoverHomeActivity) getActivity()).update(false);
	}

	public void clearCookies() {
		// Nothing is cleared here directly; the confirm dialog is shown, and its alert type
		// selects the cleaning prompt.
		showCleanDailog();
	}

	public void showCleanDailog() {
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("alertType", Constants.AlertType.CLEAN);
		cleanDialog = ConfirmDialogFragment.newInstance(bundle);
		// The dialog is shown on the activity's fragment manager, not this fragment's child
		// manager.
		cleanDialog.show(ft, "unbindDialog");
	}
	
	@Override
	public void onResume() {
		// The list is rebuilt before super.onResume so it reflects preference changes made while
		// the fragment was paused.
		createCommonList();
		super.onResume();
	}
	
}
