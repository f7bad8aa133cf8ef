/*
 * Shows one tag's discoveries page by page, using a cursor from the server. onCreateView wires up
 * the list and starts the first LoadTask. The scroll listener asks for the next page, and
 * refreshPullList starts again from cursor 0. The adapter, nextCursor and loading fields are
 * shared between the UI callbacks and LoadTask. loading is set in onPreExecute and cleared in
 * onPostExecute, so every path that starts a task skips while one is in flight.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.api.operations.DiscoverOperations;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.models.adapters.DiscoverListAdapter;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.components.EmptyDatePage;
import cn.jalmetia.qianqu.ui.components.NextPageScrollListener;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

/**
 * 首页一个标签的发现列表。标签0(“我的兴趣”)列出用户所有标签的发现：
 * 登录时按账号取，未登录时按设备上的标签id取。
 */
public class TagDiscoverListFragment extends Fragment {
	private ListView listView;
	private EmptyDatePage emptyPage;
	private DiscoverListAdapter adapter;
	/**
	 * Cursor for the next page as returned by the server. It is 0 before the first load, and
	 * paging continues only while it is above 0.
	 */
	private long nextCursor;
	/**
	 * True from onPreExecute until onPostExecute. Each call site checks it before starting a
	 * LoadTask.
	 */
	private boolean loading;

	/**
	 * The tag travels in the arguments Bundle, so getUserTag still works after the framework
	 * recreates the fragment.
	 */
	public static TagDiscoverListFragment newInstance(UserTag userTag) {
		TagDiscoverListFragment f = new TagDiscoverListFragment();
		Bundle args = new Bundle();
		args.putSerializable("userTag", userTag);
		f.setArguments(args);
		return f;
	}

	public UserTag getUserTag() {
		return (UserTag) getArguments().getSerializable("userTag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tag_discover_list, container, false);
		listView = (ListView) v.findViewById(R.id.list_view);
		emptyPage = (EmptyDatePage) v.findViewById(R.id.empty_page);
		listView.setOnScrollListener(new NextPageScrollListener() {
			@Override
			protected void onLastItemVisible() {
				// Loads the next page only if the server gave a cursor and no load is in flight.
				if (nextCursor > 0 && !loading) {
					new LoadTask().execute(nextCursor);
				}
			}
		});
		// 切换标签时只是detach/attach，列表保留
		if (adapter != null) {
			// Rebinds the kept adapter to the newly inflated ListView, so pages loaded earlier
			// show without a new request.
			showList();
		} else if (!loading) {
			new LoadTask().execute(0L);
		}
		return v;
	}

	/**
	 * 从第一页重新加载
	 */
	public void refreshPullList() {
		if (loading) {
			return;
		}
		// Dropping the adapter makes onPostExecute build a fresh one from page one instead of
		// appending to the old rows.
		adapter = null;
		nextCursor = 0;
		new LoadTask().execute(0L);
	}

	private void showList() {
		if (listView.getAdapter() != adapter) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (adapter.getCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("type", Constants.EMPTY_TYPE.DISCOVERY);
			emptyPage.setEmptyCode(bundle);
			emptyPage.setVisibility(View.VISIBLE);
		} else {
			emptyPage.setVisibility(View.GONE);
		}
	}

	/**
	 * The Long parameter is the cursor: 0 for the first page, otherwise nextCursor.
	 */
	class LoadTask extends AsyncTask<Long, Void, DiscoverList> {
		private DiscoverOperations operations;
		private boolean login;
		private String localTagIds;

		@Override
		protected void onPreExecute() {
			loading = true;
			// Activity state is read here on the UI thread, so doInBackground needs only these
			// captured values.
			BaseActivity activity = (BaseActivity) getActivity();
			operations = activity.getApplicationContext().getApi().discoverOperations();
			login = activity.isLogin();
			localTagIds = UserTag.getLocalUserTagsStr(activity);
		}

		@Override
		protected DiscoverList doInBackground(Long... params) {
			int tagId = getUserTag().getTagId();
			try {
				// Tag id 0 uses the all-tags endpoints: the account's tags when logged in, or the
				// comma-joined local tag ids when not.
				if (tagId == 0) {
					return login ? operations.getUserAllTagDiscovers(params[0], 0)
							: operations.getAnnoymousUserAllTagDiscovers(localTagIds, params[0], 0);
				}
				return login ? operations.getUserTagDiscovers(tagId, params[0], 0)
						: operations.getAnnoymousUserTagDiscovers(tagId, params[0], 0);
			} catch (Exception e) {
				Lg.e(e);
				// A null result tells onPostExecute the request failed; nothing on the screen
				// changes except a toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(DiscoverList result) {
			loading = false;
			// If the fragment was detached while the request ran, the result is dropped. loading
			// has already been cleared above.
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				Toast.makeText(getActivity(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			nextCursor = result.getList().getNextCursor();
			// A null adapter means this is the first page or the first page after a refresh, so
			// the result becomes the backing list. Later pages are appended one by one.
			if (adapter == null) {
				adapter = new DiscoverListAdapter(getActivity(), result.getList());
			} else {
				for (Discover discover : result.getList()) {
					adapter.add(discover);
				}
			}
			showList();
		}
	}
}
