/*
 * Runs the app's main screen: five tabs, a left sliding menu, update checks and new-count badges.
 * initSlidingMenu must run before initTab, because onTabChanged uses the menu to allow sliding
 * only on the home tab. checkLogin lets the timeline and me tabs open only when signed in;
 * otherwise it saves lastTabTag and shows a login dialog. The login result then arrives in
 * onActivityResult, or tabback runs, and each one moves to the gated tab or back to lastTabTag. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes badges
 * and rebuilds tab fragments when the user signs in or out.
 */
package cn.jalmetia.qianqu.ui.activity.discover;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Update;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.LoginActivity;
import cn.jalmetia.qianqu.ui.components.MyFragmentTabHost;
import cn.jalmetia.qianqu.ui.components.TabIndicator;
import cn.jalmetia.qianqu.ui.fragments.HomeFragment;
import cn.jalmetia.qianqu.ui.fragments.SlidingMenuFragment;
import cn.jalmetia.qianqu.ui.fragments.SubscriptionFragment;
import cn.jalmetia.qianqu.ui.fragments.TimelineFragment;
import cn.jalmetia.qianqu.ui.fragments.UserProfileFragment;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.ui.fragments.prefrence.PrefrenceFragment;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.ApptypeUtils;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.PrefHelper;

import com.slidingmenu.lib.SlidingMenu;

public class DiscoverHomeActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, MyFragmentTabHost.OnTabClickListener,
		ConfirmDialogFragment.GotoLoginLisener {
	private MyFragmentTabHost mTabHost;
	private TabIndicator homeTabView, timelineTabView, discoverTabView,meTabView, prefrenceTabView;
	private HomeFragment homeFragment;
	public TimelineFragment timelineFragment;
	private SubscriptionFragment subscriptionFragment;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ConfirmDialogFragment updateDialog;
	private UserSignInReceiver userLoginReceiver;
	public UserProfileFragment userProfileFragment;
	private ProgressDialog updateProgress;
	/**
	 * Static, so every instance of this activity shares the last api fetched in onCreate;
	 * UpdateTask passes it to ApptypeUtils.updateApi.
	 */
	private static QianquApi api;
	private SlidingMenuFragment menuFragment;
	private SlidingMenu menu;
	/**
	 * Tab to return to when a login for a gated tab is cancelled; checkLogin sets it from the tab
	 * host just before it shows the login dialog.
	 */
	private String lastTabTag = "home";
	private ApptypeUtils app;
	private DownloadManager downloadManager;

	public void toggleMenu() {
		menu.toggle();
	}

	public FragmentManager getFm() {
		return fm;
	}

	public MyFragmentTabHost getmTabHost() {
		return mTabHost;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and fm are set before super.onCreate; initTab later assigns fm again from the
		// same manager.
		setContentView(R.layout.activity_main);
		fm = this.getSupportFragmentManager();
		super.onCreate(savedInstanceState);

		api = ((BaseActivity) context).getApplicationContext().getApi();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// The menu is built before the tabs because the tab-change listener set up in initTab
		// calls menu.setSlidingEnabled.
		initSlidingMenu();

		initTab();
		app = new ApptypeUtils(this);
		app.qianquUpdate();

		// Sign-in and logout broadcasts rebuild the tab fragments; user_get only refreshes the
		// badges. See UserSignInReceiver.
		userLoginReceiver = new UserSignInReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.jalmetia.qianqu.action.user_sign_in");
		filter.addAction("cn.jalmetia.qianqu.action.user_logout");
		filter.addAction("cn.jalmetia.qianqu.action.user_get");
		mLocalBroadcastManager.registerReceiver(userLoginReceiver, filter);
		
    	//显示首页分类提示蒙版
    	if (PrefHelper.shouldDisplayHomeCover(context)) {
    		final View cover = findViewById(R.id.home_cover);
    		cover.setVisibility(View.VISIBLE);
    		cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
    	}
	}
	
	
	/**
	 * The menu fragment gets a UserTag whose id and tagId are both 0, passed in its arguments
	 * under "userTag".
	 */
	private void initSlidingMenu() {
		Bundle bundle = new Bundle();
		UserTag tag = new UserTag();
		tag.setId(0);
		tag.setTagId(0);
		bundle.putSerializable("userTag", tag);
		menuFragment = SlidingMenuFragment.newInstance(bundle);
		menu = new SlidingMenu(this);
		menu.setMode(0);
		menu.setTouchModeAbove(1);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		// Closing the menu drops the menu fragment out of edit mode, so the next open starts in
		// normal mode.
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				if (menuFragment != null) {
					if (menuFragment.isInEditMode()) {
						menuFragment.enterNormalMode();
					}
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		float density = this.getResources().getDisplayMetrics().density;
		int above = (int) (width / density + 0.5f);
		// 48dp converted to pixels with rounding; at density 2.0 this is (int)(96 + 0.5) = 96 px
		// of content left visible beside the open menu.
		int behind = (int) (48 * density + 0.5f);

		menu.setBehindOffset(behind);
		menu.setFadeDegree(0.75f);
		menu.attachToActivity(this, 0);
		menu.setMenu(R.layout.menu_frame);
		menu.setShadowDrawable(null);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		mLocalBroadcastManager.unregisterReceiver(userLoginReceiver);
	}

	/**
	 * Each tab tag here ("home", "timeline", "subscribe", "me", "prefrence") must match the
	 * strings tested in checkLogin, onTabChanged, onActivityResult and UserSignInReceiver.
	 */
	private void initTab() {
		fm = this.getSupportFragmentManager();
		mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, fm, R.id.main_content);
		mTabHost.getTabWidget().setStripEnabled(false);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setOnTabClickListener(this);

		mTabHost.getTabWidget().setDividerDrawable(null);

		// 设置tab标题和图标，注意setIndicator的参数一定要是
		// TabIndicator,不然SDK会使用默认的tab
		TabHost.TabSpec home = mTabHost.newTabSpec("home");
		homeTabView = new TabIndicator(this);
		homeTabView.setView("首页", R.drawable.ic_tab_home, true);
		home.setIndicator(homeTabView);

		TabHost.TabSpec timeline = mTabHost.newTabSpec("timeline");
		// Timeline and me indicators take a message-type constant; their getMeBadge views carry
		// the counts that setNewTimeLineCountBadge and setNewMsgCountBadge set.
		timelineTabView = new TabIndicator(this, Constants.UserMsgType.TIMELINE);
		timelineTabView.setView("动态", R.drawable.ic_tab_timeline, false);
		timeline.setIndicator(timelineTabView);

		TabHost.TabSpec subscribe = mTabHost.newTabSpec("subscribe");
		discoverTabView = new TabIndicator(this);
		discoverTabView.setView("发现", R.drawable.ic_tab_discover, false);
		subscribe.setIndicator(discoverTabView);

		TabHost.TabSpec userprofile = mTabHost.newTabSpec("me");
		meTabView = new TabIndicator(this,Constants.UserMsgType.MSG);
		meTabView.setView("我", R.drawable.ic_tab_me, false);
		userprofile.setIndicator(meTabView);

		TabHost.TabSpec prefrence = mTabHost.newTabSpec("prefrence");
		prefrenceTabView = new TabIndicator(this);
		prefrenceTabView.setView("设置", R.drawable.ic_tab_prefrence, false);
		prefrence.setIndicator(prefrenceTabView);

		// All five tabs get this same Bundle instance as fragment arguments.
		Bundle b = new Bundle();
		b.putString("key", "1");
		mTabHost.addTab(home, HomeFragment.class, b);
		mTabHost.addTab(timeline, TimelineFragment.class, b);
		mTabHost.addTab(subscribe, SubscriptionFragment.class, b);
		mTabHost.addTab(userprofile, UserProfileFragment.class, b);
		mTabHost.addTab(prefrence, PrefrenceFragment.class, b);
	}

	/**
	 * Only the two login request codes from checkLogin are handled here. On success the tab is
	 * selected and onTabChanged is also called on the tab host by hand. Any other result goes back
	 * to lastTabTag.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.RequestCode.LOGIN_FROM_TAB_ME) {
			if (resultCode == Constants.ResponseCode.LOGIN_SUCCESS) {
				// 登录成功
				mTabHost.setCurrentTabByTag("me");
				mTabHost.onTabChanged("me");
			} else {
				// 取消登录
				mTabHost.setCurrentTabByTag(lastTabTag);
			}
		} else if (requestCode == Constants.RequestCode.LOGIN_FROM_TAB_TIMELINE) {
			if (resultCode == Constants.ResponseCode.LOGIN_SUCCESS) {
				// 登录成功
				mTabHost.setCurrentTabByTag("timeline");
				mTabHost.onTabChanged("timeline");
			} else {
				// 取消登录
				mTabHost.setCurrentTabByTag(lastTabTag);
			}
		}
	}

	/**
	 * Returns whether tabId may be shown. Home, subscribe and any other id, such as "prefrence",
	 * are always allowed. Timeline and me return false while logged out, after saving the previous
	 * tab and opening the login dialog with their own request code.
	 */
	@Override
	public boolean checkLogin(String tabId) {
		boolean result = false;
		if (tabId.equals("home")) {
			result = true;
		} else if (tabId.equals("timeline")) {
			if (!isLogin()) {
				lastTabTag = mTabHost.getLastTabTag();
				showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.LOGIN_FROM_TAB_TIMELINE,
						Constants.LoginDialogMsgType.LOGIN_FROM_TAB_TIMELINE);
			} else {
				result = true;
				// Entering the timeline while logged in resets the stored new-timeline count for
				// this token, and the badge is redrawn from that reset count.
				PrefHelper.resetNewTlCount(context, ((BaseActivity) context)
						.getToken());
				setNewTimeLineCountBadge();
			}
		} else if (tabId.equals("subscribe")) {
			result = true;
		} else if (tabId.equals("me")) {
			if (!isLogin()) {
				lastTabTag = mTabHost.getLastTabTag();
				showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.LOGIN_FROM_TAB_ME,
						Constants.LoginDialogMsgType.LOGIN_FROM_TAB_ME);
			} else {
				result = true;
			}
		} else {
			result = true;
		}

		return result;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("home")) {
			menu.setSlidingEnabled(true);
			homeTabView.setSelected(true, R.drawable.ic_tab_home_selected);
			timelineTabView.setSelected(false, R.drawable.ic_tab_timeline);
			discoverTabView.setSelected(false, R.drawable.ic_tab_discover);
			meTabView.setSelected(false, R.drawable.ic_tab_me);
			prefrenceTabView.setSelected(false, R.drawable.ic_tab_prefrence);
		} else if (tabId.equals("timeline")) {
			menu.setSlidingEnabled(false);
			homeTabView.setSelected(false, R.drawable.ic_tab_home);
			timelineTabView.setSelected(true,
					R.drawable.ic_tab_timeline_selected);
			discoverTabView.setSelected(false, R.drawable.ic_tab_discover);
			meTabView.setSelected(false, R.drawable.ic_tab_me);
			prefrenceTabView.setSelected(false, R.drawable.ic_tab_prefrence);
		} else if (tabId.equals("subscribe")) {
			menu.setSlidingEnabled(false);
			homeTabView.setSelected(false, R.drawable.ic_tab_home);
			timelineTabView.setSelected(false, R.drawable.ic_tab_timeline);
			discoverTabView.setSelected(true,
					R.drawable.ic_tab_discover_selected);
			meTabView.setSelected(false, R.drawable.ic_tab_me);
			prefrenceTabView.setSelected(false, R.drawable.ic_tab_prefrence);
		} else if (tabId.equals("me")) {
			menu.setSlidingEnabled(false);
			homeTabView.setSelected(false, R.drawable.ic_tab_home);
			timelineTabView.setSelected(false, R.drawable.ic_tab_timeline);
			discoverTabView.setSelected(false, R.drawable.ic_tab_discover);
			meTabView.setSelected(true, R.drawable.ic_tab_me_selected);
			prefrenceTabView.setSelected(false, R.drawable.ic_tab_prefrence);
		} else if (tabId.equals("prefrence")) {
			menu.setSlidingEnabled(false);
			homeTabView.setSelected(false, R.drawable.ic_tab_home);
			timelineTabView.setSelected(false, R.drawable.ic_tab_timeline);
			discoverTabView.setSelected(false, R.drawable.ic_tab_discover);
			meTabView.setSelected(false, R.drawable.ic_tab_me);
			prefrenceTabView.setSelected(true,
					R.drawable.ic_tab_prefrence_selected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				if (Constants.QIANQU_APPTYPE) {
					showQuitDailog();
				} else {
					this.finish();
					this.overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
				}
			}

		}
		return false;
	}

	@Override
	public void gotoLogin(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void tabback() {
		mTabHost.setCurrentTabByTag(lastTabTag);
		onTabChanged(lastTabTag);
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * Creates one non-cancelable progress dialog on first use and shows the same instance after
	 * that; dismissLoadingDialog only acts while it is showing.
	 */
	public void showLoadingDialog() {
		if (updateProgress == null) {
			updateProgress = new ProgressDialog(DiscoverHomeActivity.this);
			updateProgress.setCancelable(false);
			updateProgress.setMessage("更新数据中，请稍后");
		}
		updateProgress.show();
	}

	public void dismissLoadingDialog() {
		if (null != updateProgress && updateProgress.isShowing()) {
			updateProgress.dismiss();
		}
	}

	/**
	 * Checks for an app update off the main thread. With isHome true the check is silent: no
	 * progress dialog and no toasts, only the update dialog when a newer version exists. isHome is
	 * unboxed, so it must not be null.
	 */
	public class UpdateTask extends AsyncTask<String, Void, Update> {
		Boolean isHome;

		public UpdateTask(Boolean isHome) {
			this.isHome = isHome;
		}

		@Override
		protected void onPreExecute() {
			if (!isHome)
				showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected Update doInBackground(String... params) {
			// Any exception from updateApi leaves result null, which onPostExecute treats as a
			// network failure.
			Update result = null;
			try {
				result = app.updateApi(api);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Update result) {
			dismissLoadingDialog();
			if (result != null) {
				// Newer only when strictly greater: a server versionCode of 12 against installed
				// 11 opens the dialog, while 11 against 11 counts as up to date.
				if (result.getVersionCode() > ApplicationUtils
						.getApplicationVersionCode(DiscoverHomeActivity.this.context)) {
					showUpdateDailog(result);
				} else {
					if (!isHome)
						Toast.makeText(DiscoverHomeActivity.this.context,"已经是最新版本", Toast.LENGTH_LONG).show();
				}
			} else {
				if (!isHome)
					Toast.makeText(DiscoverHomeActivity.this.context,"网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added even if the task finishes after the
	 * activity has saved its state. Any exception from the transaction is logged and the dialog is
	 * dropped.
	 */
	public void showUpdateDailog(Update update) {
		ft = ((BaseActivity) context).getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("alertType", Constants.AlertType.UPDATE);
		bundle.putSerializable("updateInfo", update);
		updateDialog = ConfirmDialogFragment.newInstance(bundle);
		try {
			ft.add(updateDialog, "");
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Lg.e(e);
		}
	}

	public void update(Boolean isHome) {
		new UpdateTask(isHome).execute();

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);	
	}



	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * The badge shows the stored new-message count for the current token, capped at 99, so a count
	 * of 150 reads "99". A count of zero or less, or a logged-out user, hides it.
	 */
	public void setNewMsgCountBadge() {
		if (isLogin()) {
			int count = PrefHelper.getNewMsgCount(this,getToken());

			if (count > 0) {
				if (count > 99) {
					count = 99;
				}
				meTabView.getMeBadge().setText(String.valueOf(count));
				meTabView.getMeBadge().show();
			} else {
				meTabView.getMeBadge().hide();
			}
		} else {
			meTabView.getMeBadge().hide();
		}
	}
	
	public void setNewTimeLineCountBadge(){
		if(isLogin()){
			// While the first-update flag for this token is set, the timeline badge stays hidden
			// whatever the stored count is.
			if(PrefHelper.getFristUpdate(context, getToken())){
				timelineTabView.getMeBadge().hide();
				return;
			}
			int count = PrefHelper.getNewTlCount(this,getToken());
			if(count>0){
				if (count > 99) {
					count = 99;
				}
				timelineTabView.getMeBadge().setText(String.valueOf(count));
				timelineTabView.getMeBadge().show();
			}else{
				timelineTabView.getMeBadge().hide();
			}
		}else{
			timelineTabView.getMeBadge().hide();
		}
	}

	/**
	 * On sign-in or logout, cached fragments for home, timeline, subscribe and me are removed and
	 * their TabInfo references cleared, so they are not reused with the old account. In the same
	 * transaction only the visible tab is recreated, and only if it is home, timeline or
	 * subscribe. The prefrence fragment is left in place.
	 */
	class UserSignInReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_sign_in")
					|| intent.getAction().equals("cn.jalmetia.qianqu.action.user_logout")) {
				setNewMsgCountBadge();
				setNewTimeLineCountBadge();
				homeFragment = (HomeFragment) fm
						.findFragmentByTag("home");
				timelineFragment = (TimelineFragment) fm
						.findFragmentByTag("timeline");
				subscriptionFragment = (SubscriptionFragment) fm
						.findFragmentByTag("subscribe");
				userProfileFragment = (UserProfileFragment) fm
						.findFragmentByTag("me");

				// The menu fragment is reinitialized before the tab fragments are swapped.
				menuFragment.reInit();
				FragmentTransaction ft = fm.beginTransaction();

				if (homeFragment != null) {
					ft.remove(homeFragment);
					mTabHost.getTabInfoByTagId("home").setFragment(null);
				}

				if (timelineFragment != null) {
					ft.remove(timelineFragment);
					mTabHost.getTabInfoByTagId("timeline").setFragment(null);
				}

				if (subscriptionFragment != null) {
					ft.remove(subscriptionFragment);
					mTabHost.getTabInfoByTagId("subscribe").setFragment(null);
				}

				if (userProfileFragment != null) {
					ft.remove(userProfileFragment);
					mTabHost.getTabInfoByTagId("me").setFragment(null);
				}

				// Read after the removals are queued; if the current tab is "me", no new fragment
				// is added here.
				String currentTab = mTabHost.getCurrentTabTag();

				// 重新创建当前显示的tab的fragment
				if (currentTab.equals("home")) {
					HomeFragment fragment = new HomeFragment();
					mTabHost.getTabInfoByTagId("home").setFragment(fragment);
					ft.add(R.id.main_content, fragment,
							"home");
				} else if (currentTab.equals("timeline")) {
					TimelineFragment fragment = new TimelineFragment();
					mTabHost.getTabInfoByTagId("timeline").setFragment(fragment);
					ft.add(R.id.main_content, fragment,
							"timeline");
				} else if (currentTab.equals("subscribe")) {
					SubscriptionFragment fragment = new SubscriptionFragment();
					mTabHost.getTabInfoByTagId("subscribe").setFragment(fragment);
					ft.add(R.id.main_content, fragment,
							"subscribe");
				}

				// Every removal and the one add are committed together, allowing state loss
				// because the broadcast can arrive while the activity is not in the foreground.
				ft.commitAllowingStateLoss();
			} else if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_get")) {
				setNewMsgCountBadge();
				setNewTimeLineCountBadge();
			}
		}
	}
	
}
