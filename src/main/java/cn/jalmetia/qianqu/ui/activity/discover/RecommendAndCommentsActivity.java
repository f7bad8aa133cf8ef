/*
 * Shows one discover's in-app recommendations or its Weibo comments, switched by two buttons and
 * loaded page by page with a server cursor. showType resets the list and starts a LoadTask from
 * cursor 0. Reaching the last item starts the next page, but only while nextCursor is positive and
 * no load is running. Each LoadTask keeps the type that was current when it was created, and drops
 * its result if the user has switched type since.
 */
package cn.jalmetia.qianqu.ui.activity.discover;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.TimelineList;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.adapters.RecommendCommentListAdapter;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.components.EmptyDatePage;
import cn.jalmetia.qianqu.ui.components.NextPageScrollListener;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

/**
 * 一个发现的推荐和评论：千趣里的推荐，或微博上的评论，按游标分页。
 */
public class RecommendAndCommentsActivity extends BaseActivity {
	private Discover discover;
	private Constants.RecommendCommentsType type;
	private View sysBtn, weiboBtn;
	private ListView listView;
	private EmptyDatePage emptyPage;
	private RecommendCommentListAdapter adapter;
	/**
	 * Holds the cursor for the next page; 0 or less means there are no more pages. showType resets
	 * it to 0.
	 */
	private long nextCursor;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so scrolling to the bottom twice does not
	 * load the same page twice.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_and_comments);
		discover = (Discover) getIntent().getSerializableExtra("discover");
		listView = (ListView) findViewById(R.id.list_view);
		emptyPage = (EmptyDatePage) findViewById(R.id.empty_page);
		sysBtn = findViewById(R.id.sys_recommend_btn);
		weiboBtn = findViewById(R.id.weibo_recommend_btn);
		sysBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(Constants.RecommendCommentsType.SYS_RECOMMEND);
			}
		});
		weiboBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(Constants.RecommendCommentsType.WEIBO_RECOMMEND);
			}
		});
		listView.setOnScrollListener(new NextPageScrollListener() {
			@Override
			protected void onLastItemVisible() {
				// nextCursor is 0 both before the first page arrives and after the last page, so
				// neither state loads more.
				if (nextCursor > 0 && !loading) {
					new LoadTask().execute(nextCursor);
				}
			}
		});
		showType(Constants.RecommendCommentsType.SYS_RECOMMEND);
	}

	private void showType(Constants.RecommendCommentsType type) {
		this.type = type;
		// 当前的一栏不可再点
		sysBtn.setEnabled(type != Constants.RecommendCommentsType.SYS_RECOMMEND);
		weiboBtn.setEnabled(type != Constants.RecommendCommentsType.WEIBO_RECOMMEND);
		// Clearing the adapter makes the next result build a fresh list instead of appending to
		// the previous type's rows.
		adapter = null;
		nextCursor = 0;
		listView.setAdapter(null);
		emptyPage.setVisibility(View.GONE);
		// Cursor 0 asks for the first page.
		new LoadTask().execute(0L);
	}

	class LoadTask extends AsyncTask<Long, Void, TimelineList> {
		/**
		 * The type is captured when the task is created on the main thread, so a later switch does
		 * not change which request runs.
		 */
		private Constants.RecommendCommentsType taskType = type;

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected TimelineList doInBackground(Long... params) {
			try {
				if (taskType == Constants.RecommendCommentsType.SYS_RECOMMEND) {
					return getApplicationContext().getApi().discoverOperations()
							.getSysRecommendListComment(discover.getId(), params[0]);
				}
				return getApplicationContext().getApi().discoverOperations()
						.getWeiboRecommendListComment(discover.getId(), params[0]);
			} catch (Exception e) {
				Lg.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(TimelineList result) {
			loading = false;
			// 结果回来前已换了一栏
			if (taskType != type) {
				return;
			}
			// A failed request leaves the rows and nextCursor as they were, so scrolling to the
			// bottom again retries the same page.
			if (result == null) {
				Toast.makeText(context, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Read before the rows are added; the next scroll load uses this value.
			nextCursor = result.getList().getNextCursor();
			if (adapter == null) {
				// The first page becomes the adapter's data. Later pages are added one row at a
				// time in the other branch.
				adapter = new RecommendCommentListAdapter(context, result.getList());
				listView.setAdapter(adapter);
			} else {
				for (TimeLine timeLine : result.getList()) {
					adapter.add(timeLine);
				}
				adapter.notifyDataSetChanged();
			}
			// This check runs after every page, so the empty page shows when the first page comes
			// back with no rows.
			if (adapter.getCount() == 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("type", type);
				emptyPage.setEmptyCode(bundle);
				emptyPage.setVisibility(View.VISIBLE);
			}
		}
	}
}
