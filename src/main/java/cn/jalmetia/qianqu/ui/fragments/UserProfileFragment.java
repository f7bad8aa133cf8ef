/*
 * Shows the logged-in user's locally stored profile and counts, with six entries leading to
 * related screens. Each onResume redraws from local data and asks a background service to fetch
 * the user again. When the service broadcasts BROADCAST_USER_GET, the receiver redraws from the
 * refreshed local copy. The receiver lives from onCreate to onDestroy, so it outlasts view
 * recreation, and showUser checks that a view exists.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.FindFriendsActivity;
import cn.jalmetia.qianqu.ui.activity.MessageListActivity;
import cn.jalmetia.qianqu.ui.activity.MyDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.MyFavoritesActivity;
import cn.jalmetia.qianqu.ui.activity.UserListActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.utils.AppConst;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.PrefHelper;

/**
 * 我：本地保存的登录用户信息和计数，每次显示时从服务器刷新；各入口进入推荐、收藏、消息、粉丝、关注和找朋友。
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener {
	private BaseActivity activity;
	private View v;
	/**
	 * Registered in onCreate and unregistered in onDestroy. Both use the activity's local
	 * broadcast manager.
	 */
	private BroadcastReceiver userGetReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		userGetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Redraws from the locally stored user, which the fetch is expected to have
				// updated before broadcasting.
				showUser();
			}
		};
		activity.mLocalBroadcastManager.registerReceiver(userGetReceiver,
				new IntentFilter(AppConst.Action.BROADCAST_USER_GET));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so showUser, which the receiver can also call, has a view to fill.
		v = inflater.inflate(R.layout.fragment_user_profile, container, false);
		int[] entries = { R.id.my_discovers, R.id.my_favorites, R.id.my_messages, R.id.my_fans, R.id.my_followings,
				R.id.find_friends };
		// All six entries route to onClick, which chooses the target screen by view id.
		for (int id : entries) {
			v.findViewById(id).setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从消息列表回来时新消息数已清零
		showUser();
		// 每次显示都从服务器刷新计数
		ServiceHelper.getInstance(activity).startService(AppConst.Action.SERVICE_USER_GET, new Bundle());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so broadcasts stop reaching a destroyed
		// fragment.
		activity.mLocalBroadcastManager.unregisterReceiver(userGetReceiver);
	}

	private void showUser() {
		User user = User.findUserByToken(activity, activity.getToken());
		// Returns early if a broadcast arrives before onCreateView or no user is stored for the
		// token.
		if (v == null || user == null) {
			return;
		}
		// The unread count comes from preferences keyed by the token, not from the User object.
		int newMsgCount = PrefHelper.getNewMsgCount(activity, activity.getToken());
		((VuserImgView) v.findViewById(R.id.user_avatar)).setUser(user);
		((TextView) v.findViewById(R.id.user_nick)).setText(user.getNick());
		((TextView) v.findViewById(R.id.user_description)).setText(user.getDescription());
		((TextView) v.findViewById(R.id.my_discovers)).setText("我的推荐 " + user.getForwardCount());
		((TextView) v.findViewById(R.id.my_favorites)).setText("我的收藏 " + user.getFavoritesCount());
		((TextView) v.findViewById(R.id.my_messages)).setText(newMsgCount > 0 ? "消息 (" + newMsgCount + "条新消息)" : "消息");
		((TextView) v.findViewById(R.id.my_fans)).setText("粉丝 " + user.getFollowersCount());
		((TextView) v.findViewById(R.id.my_followings)).setText("关注 " + user.getFollowingsCount());
		((DiscoverHomeActivity) activity).setNewMsgCountBadge();
	}

	@Override
	public void onClick(View view) {
		// Each entry sets its target class. The fans and followings entries also pass a
		// UserListRequestType that tells the list which relation to load.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.my_discovers:
			intent.setClass(activity, MyDiscoversActivity.class);
			break;
		case R.id.my_favorites:
			intent.setClass(activity, MyFavoritesActivity.class);
			break;
		case R.id.my_messages:
			intent.setClass(activity, MessageListActivity.class);
			break;
		case R.id.my_fans:
			intent.setClass(activity, UserListActivity.class);
			intent.putExtra("type", Constants.UserListRequestType.FANS);
			break;
		case R.id.my_followings:
			intent.setClass(activity, UserListActivity.class);
			intent.putExtra("type", Constants.UserListRequestType.ATTENTION);
			break;
		case R.id.find_friends:
			intent.setClass(activity, FindFriendsActivity.class);
			break;
		}
		startActivity(intent);
	}
}
