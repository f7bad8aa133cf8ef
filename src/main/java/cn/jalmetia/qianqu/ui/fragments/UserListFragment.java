/*
 * Lists users or tags, depending on the "type" argument. On start, friends of a social platform
 * are fetched through the Umeng SDK, a keyword search waits for initDate, and every other type
 * loads page 0 from the server at once. LoadTask picks the endpoint by type and appends each page
 * to items, marking tags as subscribed from local data. UserAdapter draws either a tag row or a
 * user row. items, nextCursor and loading are shared between the UI callbacks and the tasks.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.CursoredList;
import cn.jalmetia.qianqu.api.operations.UserOperations;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TagSearch;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.RecommendUserListActivity;
import cn.jalmetia.qianqu.ui.activity.discover.TagDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.discover.UserDiscoversActivity;
import cn.jalmetia.qianqu.ui.components.EmptyDatePage;
import cn.jalmetia.qianqu.ui.components.NextPageScrollListener;
import cn.jalmetia.qianqu.ui.components.SubscribeButton;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.utils.AppConst;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 按"type"(UserListRequestType)列出用户：我的粉丝和关注、某人的粉丝和关注、标签的关注者；
 * 按关键字搜索时列出搜到的标签(TagSearch)；新浪、腾讯好友从社交平台取，
 * 每个都当作还没注册的用户(id为0)，可以邀请。
 */
public class UserListFragment extends Fragment {
	private BaseActivity activity;
	/**
	 * Read from the arguments in onCreateView. It selects both the startup path and the endpoint
	 * in LoadTask.
	 */
	private Constants.UserListRequestType type;
	private ListView listView;
	private EmptyDatePage emptyPage;
	private View progressLayout;
	/** User 或 TagSearch */
	private List<Object> items = new ArrayList<Object>();
	private UserAdapter adapter = new UserAdapter();
	/**
	 * Search keyword for the default branch of LoadTask. It is set only by initDate.
	 */
	private String key;
	/** 当前登录用户在服务器上的id，列我的粉丝和关注时取 */
	private int myId;
	/**
	 * Server cursor for the next page; the scroll listener continues only while it is above 0.
	 */
	private long nextCursor;
	private boolean loading;

	/**
	 * The bundle must hold "type", plus "user" or "tag" for the types that read them. It is also
	 * handed to the empty page as its configuration.
	 */
	public static UserListFragment newInstance(Bundle bundle) {
		UserListFragment f = new UserListFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		type = (Constants.UserListRequestType) getArguments().getSerializable("type");
		View v = inflater.inflate(R.layout.fragment_user_list, container, false);
		listView = (ListView) v.findViewById(R.id.list_view);
		emptyPage = (EmptyDatePage) v.findViewById(R.id.empty_page);
		progressLayout = v.findViewById(R.id.progress_layout);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tag row opens that tag's discoveries. A user row is returned to the picker
				// activity when the host is one, and opens the user's discoveries otherwise.
				Object item = items.get(position);
				if (item instanceof TagSearch) {
					Intent intent = new Intent(activity, TagDiscoversActivity.class);
					intent.putExtra("tag", toTag((TagSearch) item));
					startActivity(intent);
				} else if (activity instanceof RecommendUserListActivity) {
					((RecommendUserListActivity) activity).pick((User) item);
				} else {
					Intent intent = new Intent(activity, UserDiscoversActivity.class);
					intent.putExtra("user", (User) item);
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new NextPageScrollListener() {
			@Override
			protected void onLastItemVisible() {
				// Loads the next page only while a cursor exists and nothing is loading. Friend
				// lists never set a cursor, so they do not page.
				if (nextCursor > 0 && !loading) {
					new LoadTask().execute(nextCursor);
				}
			}
		});
		// The two social-friend types bypass the server entirely, and a keyword search loads
		// nothing until initDate supplies a key.
		if (type == Constants.UserListRequestType.FIND_FRIENDS_SINA
				|| type == Constants.UserListRequestType.FIND_FRIENDS_TENCENT) {
			loadFriends();
		} else if (type != Constants.UserListRequestType.FIND_FRIENDS_BY_KEY) {
			new LoadTask().execute(0L);
		}
		return v;
	}

	/**
	 * 按关键字重新搜索
	 */
	public void initDate(String key) {
		// A new search is ignored while a load is running, so results of two keys cannot
		// interleave in items.
		if (loading) {
			return;
		}
		this.key = key;
		// Old results and the cursor are reset before the request, so the first page of the new
		// key is not appended to the previous search.
		items.clear();
		nextCursor = 0;
		adapter.notifyDataSetChanged();
		emptyPage.setVisibility(View.GONE);
		new LoadTask().execute(0L);
	}

	public boolean getIsProgressShow() {
		// True while a LoadTask or the friend fetch is running, since both show this layout.
		return progressLayout.getVisibility() == View.VISIBLE;
	}

	public View getProgressLayout() {
		return progressLayout;
	}

	/**
	 * 标签的订阅状态变了
	 */
	public void updateState(TagSearch tagSearch) {
		// Every entry with the same tag id is updated, then the list is redrawn once.
		for (Object item : items) {
			if (item instanceof TagSearch && ((TagSearch) item).getId() == tagSearch.getId()) {
				((TagSearch) item).setSubscribe(tagSearch.isSubscribe());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private Tag toTag(TagSearch tagSearch) {
		// Converts a search hit into the Tag model that the discovery screen and subscribe calls
		// expect.
		return SubscriptionFragment.newTag(tagSearch.getId(), tagSearch.getName());
	}

	/**
	 * 取当前微博账号的好友
	 */
	private void loadFriends() {
		// Any type other than FIND_FRIENDS_SINA here is treated as the Tencent platform. Only the
		// two friend types reach this method.
		SHARE_MEDIA platform = type == Constants.UserListRequestType.FIND_FRIENDS_SINA ? SHARE_MEDIA.SINA
				: SHARE_MEDIA.TENCENT;
		UMServiceFactory.getUMSocialService("", RequestType.SOCIAL).getFriends(activity,
				new SocializeListeners.FetchFriendsListener() {
					@Override
					public void onStart() {
						progressLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onComplete(int status, List<UMFriend> friends) {
						progressLayout.setVisibility(View.GONE);
						// Friends are added only on status 200 with a non-null list. On any other
						// status nothing is added and the empty page appears.
						if (status == 200 && friends != null) {
							for (UMFriend friend : friends) {
								// Each friend becomes a User with only the nickname set.
								User user = new User();
								user.setNick(friend.getName());
								items.add(user);
							}
						}
						showList();
					}
				}, platform);
	}

	private void showList() {
		// The empty page is shown when nothing is listed but is not hidden here; initDate hides it
		// before a new search.
		adapter.notifyDataSetChanged();
		if (items.isEmpty()) {
			emptyPage.setEmptyCode(getArguments());
			emptyPage.setVisibility(View.VISIBLE);
		}
	}

	class LoadTask extends AsyncTask<Long, Void, CursoredList<?>> {
		/**
		 * Fetched when the task is constructed, which is on the UI thread inside the execute call
		 * sites.
		 */
		private UserOperations operations = activity.getApplicationContext().getApi().userOperations();

		@Override
		protected void onPreExecute() {
			loading = true;
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected CursoredList<?> doInBackground(Long... params) {
			long cursor = params[0];
			try {
				// Every type not listed, including the keyword search, falls to the default tag
				// search by key.
				switch (type) {
				case FANS:
				case ATTENTION:
					// The logged-in user's id costs one extra profile request. It is cached in the
					// fragment, so later pages and reloads skip that request.
					if (myId == 0) {
						myId = operations.getUserProfile().getId();
					}
					return type == Constants.UserListRequestType.FANS ? operations.getUserFollowers(myId, cursor)
							.getList() : operations.getUserFollowings(myId, cursor).getList();
				case FIND_USER_FOLLOWERS:
					return operations.getUserFollowers(((User) getArguments().getSerializable("user")).getId(), cursor)
							.getList();
				case FIND_USER_FOLLOWINGS:
					return operations.getUserFollowings(((User) getArguments().getSerializable("user")).getId(), cursor)
							.getList();
				case FIND_TAG_FOLLOWINGS:
					return operations.getTagFollowings(((Tag) getArguments().getSerializable("tag")).getTagId(), cursor)
							.getList();
				default:
					return operations.getTagListByKey(key, cursor).getList();
				}
			} catch (Exception e) {
				Lg.e(e);
				// A null result tells onPostExecute the request failed; items stay as they were.
				return null;
			}
		}

		@Override
		protected void onPostExecute(CursoredList<?> result) {
			loading = false;
			progressLayout.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(activity, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Saved before the items are added, so the scroll listener sees the new cursor as soon
			// as the page is shown.
			nextCursor = result.getNextCursor();
			// 标签的订阅状态以本地为准
			Set<Integer> subscribed = SubscriptionFragment.getSubscribedTagIds(activity, activity.getToken());
			// Each tag's subscribe flag is overwritten from the local subscription set, whatever
			// the server sent. Users pass through unchanged.
			for (Object item : result) {
				if (item instanceof TagSearch) {
					((TagSearch) item).setSubscribe(subscribed.contains(((TagSearch) item).getId()));
				}
				items.add(item);
			}
			showList();
		}
	}

	class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered. Both branches below set
				// the fields they use.
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_list, parent, false);
			}
			VuserImgView image = (VuserImgView) convertView.findViewById(R.id.user_image);
			TextView nick = (TextView) convertView.findViewById(R.id.m_user_nick);
			TextView signature = (TextView) convertView.findViewById(R.id.signature);
			SubscribeButton button = (SubscribeButton) convertView.findViewById(R.id.subscribe_btn);
			Object item = items.get(position);
			// Tag rows hide the avatar and reuse the nick and signature fields for the tag's name
			// and description.
			if (item instanceof TagSearch) {
				final TagSearch tagSearch = (TagSearch) item;
				image.setVisibility(View.GONE);
				nick.setText(tagSearch.getName());
				signature.setText(tagSearch.getDescription());
				// The label follows the current flag: subscribed shows "取消订阅", otherwise "订阅".
				button.setText(tagSearch.isSubscribe() ? "取消订阅" : "订阅");
				// 一个列表里只有一种行，这里换掉按钮自己的关注处理
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Subscribes or unsubscribes through SubscriptionFragment first, then
						// flips the local flag. The broadcast carries the new state so other lists
						// can call updateState.
						SubscriptionFragment.subscribe(activity, toTag(tagSearch), !tagSearch.isSubscribe());
						tagSearch.setSubscribe(!tagSearch.isSubscribe());
						Intent intent = new Intent(AppConst.Action.BROADCAST_LIST_UPDATE_STATUS);
						intent.putExtra("TagSearch", tagSearch);
						activity.mLocalBroadcastManager.sendBroadcast(intent);
					}
				});
			} else {
				// Anything that is not a TagSearch is cast to User, so items must hold only these
				// two types.
				User user = (User) item;
				image.setUser(user);
				nick.setText(user.getNick());
				signature.setText(user.getDescription());
				// The button gets the user for its own follow handling, replacing any tag listener
				// left on a recycled row.
				button.setUser(user);
				// 选@的人时不显示关注按钮
				button.setVisibility(activity instanceof RecommendUserListActivity ? View.GONE : View.VISIBLE);
			}
			return convertView;
		}
	}
}
