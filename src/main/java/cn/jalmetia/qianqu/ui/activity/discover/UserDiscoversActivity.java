/*
 * A user's page on top of MyDiscoversActivity: a profile header, a follow toggle, links to the
 * follower and following lists, and the user's own discovers as the paged list. The "user" extra
 * is drawn first, then replaced by the full profile that ProfileTask fetches. A successful
 * FollowTask also replaces it with the server's reply. showUser redraws every header field from
 * the current user, so each replacement refreshes the whole header.
 */
package cn.jalmetia.qianqu.ui.activity.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.MyDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.UserListActivity;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import java.io.Serializable;

/**
 * 用户主页：资料、关注/取消关注、TA的推荐、粉丝和关注的人。
 * 传入的"user"可能只有id，资料从服务器取。
 */
public class UserDiscoversActivity extends MyDiscoversActivity {
	private User user;
	private Button followBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The user is read before super.onCreate, so it is already set when the base class lays
		// out the page.
		user = (User) getIntent().getSerializableExtra("user");
		super.onCreate(savedInstanceState);
		// The profile loads after the first draw from the passed-in user. If the load fails, that
		// first draw stays in place.
		new ProfileTask().execute();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_discovers;
	}

	@Override
	protected void initView() {
		followBtn = (Button) findViewById(R.id.follow_btn);
		followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login the follow request is not sent; a login dialog opens instead.
				if (isLogin()) {
					new FollowTask().execute();
				} else {
					showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.LOGIN_FROM_SUBSCRIBE_BTN,
							Constants.LoginDialogMsgType.LOGIN_FROM_SUBSCRIBE_BTN);
				}
			}
		});
		findViewById(R.id.followers_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserList(Constants.UserListRequestType.FIND_USER_FOLLOWERS);
			}
		});
		findViewById(R.id.followings_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserList(Constants.UserListRequestType.FIND_USER_FOLLOWINGS);
			}
		});
		showUser();
	}

	private void showUser() {
		((TextView) findViewById(R.id.base_title_tv)).setText(user.getNick());
		((VuserImgView) findViewById(R.id.user_avatar)).setUser(user);
		((TextView) findViewById(R.id.user_nick)).setText(user.getNick());
		((TextView) findViewById(R.id.user_description)).setText(user.getDescription());
		((TextView) findViewById(R.id.followers_btn)).setText("粉丝 " + user.getFollowersCount());
		((TextView) findViewById(R.id.followings_btn)).setText("关注 " + user.getFollowingsCount());
		// The label names the action the next tap will take, which is the opposite of the current
		// follow state.
		followBtn.setText(user.isFollowed() ? "取消关注" : "关注");
	}

	private void openUserList(Constants.UserListRequestType type) {
		Intent intent = new Intent(context, UserListActivity.class);
		intent.putExtra("type", type);
		// Passes the current user, which may already be the fuller profile returned by
		// ProfileTask.
		intent.putExtra("user", user);
		startActivity(intent);
	}

	@Override
	protected DiscoverList load(long cursor) {
		// Pages through the user's own discovers by cursor; login state makes no difference to
		// this call.
		return api.discoverOperations().getUserDiscovers(user.getId(), cursor);
	}

	@Override
	protected Serializable getEmptyType() {
		return Constants.EMPTY_TYPE.RECOMMAND;
	}

	class ProfileTask extends AsyncTask<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			try {
				return api.userOperations().getUserProfile(user.getId());
			} catch (Exception e) {
				Lg.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(User result) {
			if (result != null) {
				user = result;
				showUser();
			}
		}
	}

	class FollowTask extends AsyncTask<Void, Void, User> {
		/**
		 * Decided when the task is created, from the state shown at the time of the tap, so the
		 * request sent and the failure message always agree.
		 */
		private boolean follow = !user.isFollowed();

		@Override
		protected User doInBackground(Void... params) {
			try {
				String id = String.valueOf(user.getId());
				return follow ? api.userOperations().relation(id) : api.userOperations().unRelation(id);
			} catch (Exception e) {
				Lg.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(User result) {
			// On failure user stays as it was, so the button keeps its old label.
			if (result == null) {
				Toast.makeText(context, follow ? "关注失败" : "取消关注失败", Toast.LENGTH_SHORT).show();
				return;
			}
			user = result;
			showUser();
		}
	}
}
