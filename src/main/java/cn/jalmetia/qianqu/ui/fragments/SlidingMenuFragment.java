/*
 * Left menu of the home screen. It lists the current user's tags, read from the UserTag wrapper
 * URI by token, or the rows with no token when logged out. A tap makes a row currentTag and tells
 * the home fragment to switch. A long press turns on edit mode, where delete buttons unsubscribe
 * through SubscriptionFragment.subscribe. A content observer rereads the list on every change, and
 * a local broadcast on server unsubscribe refreshes the home's first list. Both are registered in
 * onCreate and removed in onDestroy. The host must be a DiscoverHomeActivity, and a "userTag"
 * argument is required.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.utils.AppConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页左侧菜单：“我的兴趣”和用户的兴趣标签。点一个切换首页列表；长按进入编辑，可删除标签。
 */
public class SlidingMenuFragment extends Fragment {
	private BaseActivity activity;
	private List<UserTag> userTags = new ArrayList<UserTag>();
	private MenuAdapter adapter = new MenuAdapter();
	/**
	 * The tag whose list the home shows; rows compare it by tag id, not by identity, so it still
	 * matches after the list is reread.
	 */
	private UserTag currentTag;
	/**
	 * Set by a long press and cleared only by enterNormalMode.
	 */
	private boolean editMode;
	private ContentObserver observer;
	private BroadcastReceiver unsubscribedReceiver;

	public static SlidingMenuFragment newInstance(Bundle bundle) {
		SlidingMenuFragment f = new SlidingMenuFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		currentTag = (UserTag) getArguments().getSerializable("userTag");
		// 别处订阅或取消订阅时刷新
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// Any change to the table, including this fragment's own deletes, rereads the
				// whole list.
				reInit();
			}
		};
		// false means only this exact URI triggers the observer, not URIs below it.
		activity.getContentResolver().registerContentObserver(UserTag.WRAPPER_CONTENT_URI, false, observer);
		// 登录时“我的兴趣”按服务器上的标签取，服务器取消订阅后再重新加载
		unsubscribedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloadMyInterests();
			}
		};
		// Goes through the activity's LocalBroadcastManager, so only broadcasts from inside the
		// app arrive.
		activity.mLocalBroadcastManager.registerReceiver(unsubscribedReceiver,
				new IntentFilter(AppConst.Action.BROADCAST_USER_UNSUBSCRIBE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
		ListView listView = (ListView) v.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentTag = userTags.get(position);
				adapter.notifyDataSetChanged();
				// A tap passes true; the delete path passes false.
				home().switchTag(currentTag, true);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				editMode = true;
				adapter.notifyDataSetChanged();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		// Loads the list now; later changes arrive through the observer.
		reInit();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.getContentResolver().unregisterContentObserver(observer);
		activity.mLocalBroadcastManager.unregisterReceiver(unsubscribedReceiver);
	}

	private HomeFragment home() {
		// Null when the activity's manager holds no fragment tagged "home".
		return (HomeFragment) ((DiscoverHomeActivity) activity).getFm().findFragmentByTag("home");
	}

	private void reloadMyInterests() {
		HomeFragment home = home();
		// 登录或注销后首页要到再打开时才重建，那时自会加载
		if (home != null) {
			((TagDiscoverListFragment) home.getChildFragmentManager().findFragmentByTag("0")).refreshPullList();
		}
	}

	/**
	 * 重新读取当前用户(未登录时为设备上)的标签，登录或注销后调用
	 */
	public void reInit() {
		String token = activity.getToken();
		// Logged out, the selection matches rows whose token column is null and takes no
		// arguments; logged in, the token is bound as its single argument.
		Cursor cursor = activity.getContentResolver().query(UserTag.WRAPPER_CONTENT_URI, null,
				token == null ? "token is null" : "token=?", token == null ? null : new String[] { token }, null);
		userTags.clear();
		while (cursor.moveToNext()) {
			UserTag userTag = new UserTag();
			userTag.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			userTag.setTagId(cursor.getInt(cursor.getColumnIndex("tag_id")));
			userTag.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
			userTags.add(userTag);
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	public boolean isInEditMode() {
		return editMode;
	}

	public void enterNormalMode() {
		editMode = false;
		adapter.notifyDataSetChanged();
	}

	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userTags.size();
		}

		@Override
		public UserTag getItem(int position) {
			return userTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the local _id, not the tag id.
			return userTags.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_sliding_menu, parent, false);
			}
			final UserTag userTag = userTags.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.tag_name);
			name.setText(userTag.getTagName());
			// 当前显示的标签用黄色
			name.setTextColor(userTag.getTagId() == currentTag.getTagId() ? Color.YELLOW : Color.WHITE);
			// “我的兴趣”不能删除
			View delete = convertView.findViewById(R.id.tag_delete);
			// Every bind sets a new listener, because rows are reused for other tags.
			delete.setVisibility(editMode && userTag.getTagId() != 0 ? View.VISIBLE : View.GONE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SubscriptionFragment.subscribe(activity,
							SubscriptionFragment.newTag(userTag.getTagId(), userTag.getTagName()), false);
					// The list is reread right away, so userTags.get(0) below sees it without the
					// deleted tag.
					reInit();
					// 删掉的是正在看的标签时，首页回到“我的兴趣”
					if (userTag.getTagId() == currentTag.getTagId()) {
						// Falls back to the first row of the reread list and passes false where a
						// tap passes true.
						currentTag = userTags.get(0);
						home().switchTag(currentTag, false);
					}
					// Logged out, subscribe makes no server call, so the home list is refreshed
					// here; logged in, the refresh is left to the unsubscribe broadcast.
					if (!activity.isLogin()) {
						reloadMyInterests();
					}
				}
			});
			return convertView;
		}
	}
}
