/*
 * Tag discovery screen with two modes chosen by key: null shows the popular tags from
 * Tag.getPopulars, and non-null shows paged server search results for that key. Both modes fill
 * the shared tags list, and showTags rereads the subscribed tag ids so each row's button shows 订阅
 * or 取消订阅. SearchTask runs the searches, one at a time because of loading, and it fetches the next
 * page with nextCursor when the last row scrolls into view. SlidingMenuFragment also uses the
 * static helpers that read and change subscriptions.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.TagSearchList;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TagSearch;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.discover.TagDiscoversActivity;
import cn.jalmetia.qianqu.ui.components.EmptyDatePage;
import cn.jalmetia.qianqu.ui.components.NextPageScrollListener;
import cn.jalmetia.qianqu.utils.AppConst;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 发现：兴趣标签及订阅状态，按关键字搜索标签，点标签进入它的发现列表。
 */
public class SubscriptionFragment extends Fragment {
	private BaseActivity activity;
	private ListView listView;
	private EmptyDatePage emptyPage;
	private TagAdapter adapter = new TagAdapter();
	private List<Tag> tags = new ArrayList<Tag>();
	/**
	 * Snapshot of the subscribed tag ids, refreshed on resume, in each showTags and after each
	 * button click; rows read this set, not the Tag's own flag.
	 */
	private Set<Integer> subscribed = new HashSet<Integer>();
	/** 当前搜索的关键字，null 表示显示本地兴趣标签 */
	private String key;
	/**
	 * Cursor for the next search page; a value of 0 or less stops paging.
	 */
	private long nextCursor;
	/**
	 * True while a SearchTask runs, so clicks and scrolls do not start a second one.
	 */
	private boolean loading;

	/**
	 * 当前用户(未登录时为设备上)订阅的标签id
	 */
	public static Set<Integer> getSubscribedTagIds(Context context, String token) {
		Set<Integer> ids = new HashSet<Integer>();
		// Logged out, this matches rows with a null token; logged in, it matches the rows for that
		// token. It reads CONTENT_URI, while the menu reads WRAPPER_CONTENT_URI.
		Cursor cursor = context.getContentResolver().query(UserTag.CONTENT_URI, new String[] { "tag_id" },
				token == null ? "token is null" : "token=?", token == null ? null : new String[] { token }, null);
		while (cursor.moveToNext()) {
			// A set drops duplicates, so a tag stored twice counts once.
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids;
	}

	/**
	 * 订阅或取消订阅：写本地标签，已登录时再同步到服务器
	 */
	public static void subscribe(BaseActivity activity, Tag tag, boolean subscribe) {
		// The flag is set before the local write, and the service receives the same tag, flag
		// included, under "tag".
		tag.setSubscribe(subscribe);
		UserTag.insertOrDelete(activity, activity.getToken(), tag);
		// When logged out, only the local rows change.
		if (activity.isLogin()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("tag", tag);
			ServiceHelper.getInstance(activity).startService(subscribe ? AppConst.Action.SERVICE_USER_SUBSCRIBE
					: AppConst.Action.SERVICE_USER_UNSUBSCRIBE, bundle);
		}
	}

	public static Tag newTag(int tagId, String name) {
		Tag tag = new Tag();
		tag.setTagId(tagId);
		tag.setName(name);
		return tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_subscription, container, false);
		final EditText searchKey = (EditText) v.findViewById(R.id.search_key);
		listView = (ListView) v.findViewById(R.id.list_view);
		emptyPage = (EmptyDatePage) v.findViewById(R.id.empty_page);
		listView.setAdapter(adapter);
		v.findViewById(R.id.search_btm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String text = searchKey.getText().toString().trim();
				// Blank input, including input of only spaces since it is trimmed, goes back to
				// the popular tags.
				if (text.length() == 0) {
					showLocalTags();
				} else if (!loading) {
					key = text;
					// Cleared before the first page because later pages append to it.
					tags.clear();
					new SearchTask().execute(0L);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, TagDiscoversActivity.class);
				// position indexes tags directly, since the adapter shows one row per entry.
				intent.putExtra("tag", tags.get(position));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new NextPageScrollListener() {
			@Override
			protected void onLastItemVisible() {
				// Pages only in search mode, with a positive cursor and no search running.
				if (key != null && nextCursor > 0 && !loading) {
					new SearchTask().execute(nextCursor);
				}
			}
		});
		showLocalTags();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 标签页里可能改了订阅
		subscribed = getSubscribedTagIds(activity, activity.getToken());
		adapter.notifyDataSetChanged();
	}

	private void showLocalTags() {
		key = null;
		tags.clear();
		tags.addAll(Tag.getPopulars(activity));
		showTags(Constants.EMPTY_TYPE.TAG);
	}

	private void showTags(Constants.EMPTY_TYPE emptyType) {
		// Reread on every call, so the buttons match the latest local rows.
		subscribed = getSubscribedTagIds(activity, activity.getToken());
		adapter.notifyDataSetChanged();
		if (tags.isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("type", emptyType);
			emptyPage.setEmptyCode(bundle);
			emptyPage.setVisibility(View.VISIBLE);
		} else {
			emptyPage.setVisibility(View.GONE);
		}
	}

	class SearchTask extends AsyncTask<Long, Void, TagSearchList> {
		/**
		 * The key is captured when the task is created, so onPostExecute can tell when the result
		 * is stale.
		 */
		private String searchKey = key;

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected TagSearchList doInBackground(Long... params) {
			try {
				return activity.getApplicationContext().getApi().userOperations().getTagListByKey(searchKey, params[0]);
			} catch (Exception e) {
				Lg.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(TagSearchList result) {
			// Cleared even for a stale result, so a new search can start.
			loading = false;
			// 结果回来前已换了关键字或回到本地标签
			if (!searchKey.equals(key)) {
				return;
			}
			if (result == null) {
				Toast.makeText(activity, "网络异常，搜索失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// A stale result never gets here because of the check above, so it cannot overwrite
			// the cursor of the current key.
			nextCursor = result.getList().getNextCursor();
			for (TagSearch tagSearch : result.getList()) {
				tags.add(newTag(tagSearch.getId(), tagSearch.getName()));
			}
			// An empty first page shows the search empty page, while local mode shows the tag one.
			showTags(Constants.EMPTY_TYPE.SEARCH);
		}
	}

	class TagAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Tag getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return tags.get(position).getTagId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_subscription, parent, false);
			}
			final Tag tag = tags.get(position);
			// Read from the snapshot at bind time; the click toggles from this value.
			final boolean isSubscribed = subscribed.contains(tag.getTagId());
			((TextView) convertView.findViewById(R.id.tag_name)).setText(tag.getName());
			Button subscribeBtn = (Button) convertView.findViewById(R.id.subscribe_btn);
			subscribeBtn.setText(isSubscribed ? "取消订阅" : "订阅");
			subscribeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, a subscribed tag calls subscribe(..., false), the reread set no
					// longer holds its id, and the redraw shows 订阅.
					subscribe(activity, tag, !isSubscribed);
					subscribed = getSubscribedTagIds(activity, activity.getToken());
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
