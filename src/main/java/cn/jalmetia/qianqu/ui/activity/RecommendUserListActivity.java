/*
 * Hosts a UserListFragment that requests the ATTENTION list, and hands a picked user back to
 * UserRecommendActivity. A local receiver finishes this screen when the recommend-finish broadcast
 * arrives.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.fragments.UserListFragment;
import cn.jalmetia.qianqu.utils.AppConst;
import cn.jalmetia.qianqu.utils.Constants;

/**
 * 推荐时选择要@的人：当前用户关注的人。选中后把用户带回推荐页，推荐页关闭时这里也关闭。
 */
public class RecommendUserListActivity extends BaseActivity {
	private BroadcastReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_user_list);
		// After recreation the fragment manager restores the fragment itself, so the fragment is
		// added only on first creation.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("type", Constants.UserListRequestType.ATTENTION);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, UserListFragment.newInstance(bundle)).commit();
		}
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		mLocalBroadcastManager.registerReceiver(finishReceiver,
				new IntentFilter(AppConst.Action.BROADCAST_RECOMMEND_FINISH));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in this class's onCreate, so it is released here, alongside
		// the exit receiver that the base class releases.
		mLocalBroadcastManager.unregisterReceiver(finishReceiver);
	}

	/**
	 * UserListFragment 里点了一个用户
	 */
	public void pick(User user) {
		Intent intent = new Intent(this, UserRecommendActivity.class);
		intent.putExtra("user", user);
		// With REORDER_TO_FRONT, an existing UserRecommendActivity in the task is brought to the
		// front instead of a new one being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
