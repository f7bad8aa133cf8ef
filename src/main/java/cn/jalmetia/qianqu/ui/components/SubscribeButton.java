/*
 * A button bound to one User through setUser, where id 0 marks a friend who has not registered
 * yet. A click first checks login through the hosting BaseActivity. After that it either passes
 * the user to the activity as an InviteClickListener or runs RelationTask to follow or unfollow.
 * The host context must be a BaseActivity, and for invite users also an InviteClickListener, or
 * the casts fail.
 */
package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.utils.Constants;

/**
 * 用户列表里的关注按钮：已注册的用户关注/取消关注，还没注册的微博好友交给界面去邀请；未登录时先弹登录框。
 */
public class SubscribeButton extends Button implements View.OnClickListener {
	private User user;

	/**
	 * 邀请还没注册的微博好友，由所在界面实现
	 */
	public interface InviteClickListener {
		void invite(User user);
	}

	public SubscribeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setUser(User user) {
		this.user = user;
		if (user.getId() == 0) {
			setText("邀请");
		} else {
			setText(user.isFollowed() ? "已关注" : "关注");
		}
	}

	@Override
	public void onClick(View v) {
		BaseActivity activity = (BaseActivity) getContext();
		if (!activity.isLogin()) {
			activity.showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.LOGIN_FROM_SUBSCRIBE_BTN,
					Constants.LoginDialogMsgType.LOGIN_FROM_SUBSCRIBE_BTN);
		} else if (user.getId() == 0) {
			((InviteClickListener) activity).invite(user);
		} else {
			new RelationTask(activity).execute();
		}
	}

	class RelationTask extends AsyncTask<String, Void, User> {
		private BaseActivity activity;
		private boolean follow;

		RelationTask(BaseActivity activity) {
			this.activity = activity;
			// The direction is fixed when the task is created, from the state at click time.
			this.follow = !user.isFollowed();
		}

		@Override
		protected User doInBackground(String... params) {
			try {
				String id = String.valueOf(user.getId());
				return follow ? activity.getApplicationContext().getApi().userOperations().relation(id)
						: activity.getApplicationContext().getApi().userOperations().unRelation(id);
			} catch (Exception e) {
				// Any failure becomes null, which onPostExecute reports as a network toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(User result) {
			if (result != null) {
				// Local state flips only when the server returns a user; setUser then redraws the
				// label, for example 关注 becomes 已关注.
				user.setFollowed(follow);
				setUser(user);
			} else {
				Toast.makeText(activity, "网络异常 稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
