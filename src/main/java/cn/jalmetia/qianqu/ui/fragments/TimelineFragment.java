/*
 * Lists the timeline of followed users' recommendations, paged by cursor. onCreateView binds
 * TimelineAdapter to the timelines list and starts loading cursor 0. The scroll listener then
 * loads nextCursor while no task is running. LoadTask replaces the list on a first-page result and
 * appends otherwise. A first-page load also reports the total count to a background service, and
 * an empty result shows one of two empty pages.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.TimelineList;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverDetailActivity;
import cn.jalmetia.qianqu.ui.components.EmptyDatePage;
import cn.jalmetia.qianqu.ui.components.NextPageScrollListener;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.utils.AppConst;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.DateUtil;
import cn.jalmetia.qianqu.utils.Lg;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态：关注的人的推荐，按游标分页。只在登录后显示(标签页会检查)。
 */
public class TimelineFragment extends Fragment {
	private BaseActivity activity;
	private ListView listView;
	private EmptyDatePage emptyPage;
	/**
	 * The single backing list. The adapter and the click listener index into it by the same
	 * position.
	 */
	private List<TimeLine> timelines = new ArrayList<TimeLine>();
	private TimelineAdapter adapter = new TimelineAdapter();
	private long nextCursor;
	private boolean loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		View v = inflater.inflate(R.layout.fragment_timeline, container, false);
		listView = (ListView) v.findViewById(R.id.list_view);
		emptyPage = (EmptyDatePage) v.findViewById(R.id.empty_page);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, DiscoverDetailActivity.class);
				// The position maps straight into timelines because the adapter has no headers.
				intent.putExtra("timeLine", timelines.get(position));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new NextPageScrollListener() {
			@Override
			protected void onLastItemVisible() {
				// Continues paging only while the server's cursor is positive and no load is
				// running.
				if (nextCursor > 0 && !loading) {
					new LoadTask().execute(nextCursor);
				}
			}
		});
		// 每次显示这个标签页都重新取第一页
		if (!loading) {
			// A load already in flight is not duplicated. Its result will fill the list this view
			// is bound to.
			new LoadTask().execute(0L);
		}
		return v;
	}

	class LoadTask extends AsyncTask<Long, Void, TimelineList> {
		/**
		 * Kept from doInBackground so onPostExecute can tell a first-page load (0), which replaces
		 * the list, from a next page, which appends.
		 */
		private long cursor;

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected TimelineList doInBackground(Long... params) {
			cursor = params[0];
			try {
				return activity.getApplicationContext().getApi().discoverOperations().getTimelines(cursor, 0);
			} catch (Exception e) {
				Lg.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(TimelineList result) {
			loading = false;
			if (result == null) {
				Toast.makeText(activity, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (cursor == 0) {
				// Clearing only on cursor 0 means a reload replaces old rows rather than stacking
				// the same first page on top of them.
				timelines.clear();
				// 记下已看过的动态数，下次取用户信息时据此算新动态
				Bundle bundle = new Bundle();
				// The total count is narrowed from long to int for the Bundle.
				bundle.putInt("timeline_count", (int) result.getList().getTotalCount());
				ServiceHelper.getInstance(activity).startService(
						AppConst.Action.SERVICE_USER_UPDATE_TIMELINE_COUNT, bundle);
			}
			nextCursor = result.getList().getNextCursor();
			// The page is appended after the clear above, so a first page yields just its own
			// items.
			timelines.addAll(result.getList());
			adapter.notifyDataSetChanged();
			// When the list is empty, the page type depends on the user: 0 followings shows the
			// "follow someone" page, otherwise the "no data" page.
			if (timelines.isEmpty()) {
				User user = User.findUserByToken(activity, activity.getToken());
				Bundle bundle = new Bundle();
				bundle.putSerializable("type", user.getFollowingsCount() == 0 ? Constants.EMPTY_TYPE.TIMELINE_NO_ATTION
						: Constants.EMPTY_TYPE.TIMELINE_NO_DATE);
				emptyPage.setEmptyCode(bundle);
				emptyPage.setVisibility(View.VISIBLE);
			}
		}
	}

	class TimelineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return timelines.size();
		}

		@Override
		public TimeLine getItem(int position) {
			return timelines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the timeline's own id, not its position.
			return timelines.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when there is no recycled view, and every field below is
				// overwritten so no stale text remains.
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_timeline, parent, false);
			}
			TimeLine timeline = timelines.get(position);
			// The user may be null; the nick then shows as blank.
			User user = timeline.getUser();
			((VuserImgView) convertView.findViewById(R.id.user_image)).setUser(user);
			((TextView) convertView.findViewById(R.id.m_user_nick)).setText(user == null ? "" : user.getNick());
			((TextView) convertView.findViewById(R.id.m_user_reason)).setText(timeline.getReasonTextIntitle());
			((TextView) convertView.findViewById(R.id.m_created_at)).setText(DateUtil.friendlyTime(timeline.getCreatedAt()));
			((TextView) convertView.findViewById(R.id.content)).setText(TextUtils.isEmpty(timeline.getContent()) ? ""
					: Html.fromHtml(timeline.getContent()));
			((TextView) convertView.findViewById(R.id.discover_title)).setText(timeline.getDiscover().getTitle());
			return convertView;
		}
	}
}
