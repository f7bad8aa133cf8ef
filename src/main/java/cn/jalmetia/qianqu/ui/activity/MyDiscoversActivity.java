/*
 * Paged list of discovers that subclasses reuse by overriding four hooks. getLayoutId picks the
 * layout, initView sets the title, load fetches a page for a cursor, and getEmptyType chooses the
 * empty-page type. onCreate calls the first two after setContentView. LoadTask then fetches cursor
 * 0, and the scroll listener requests later pages.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.adapters.DiscoverListAdapter;
import cn.jalmetia.qianqu.ui.components.EmptyDatePage;
import cn.jalmetia.qianqu.ui.components.NextPageScrollListener;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;

import java.io.Serializable;

/**
 * 我的推荐：按游标分页，滑到底部加载下一页，没有数据时显示空白提示。
 * 我的收藏、标签页和用户主页继承它，只换布局、标题、数据来源和空白提示。
 */
public class MyDiscoversActivity extends BaseActivity {
	protected QianquApi api;
	private ListView listView;
	private EmptyDatePage emptyPage;
	private DiscoverListAdapter adapter;
	private long nextCursor;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass layout must contain list_view and empty_page, since both are looked up
		// right after.
		setContentView(getLayoutId());
		api = getApplicationContext().getApi();
		listView = (ListView) findViewById(R.id.list_view);
		emptyPage = (EmptyDatePage) findViewById(R.id.empty_page);
		initView();
		listView.setOnScrollListener(new NextPageScrollListener() {
			@Override
			protected void onLastItemVisible() {
				// next_cursor为0表示没有下一页
				if (nextCursor > 0 && !loading) {
					new LoadTask().execute(nextCursor);
				}
			}
		});
		new LoadTask().execute(0L);
	}

	protected int getLayoutId() {
		return R.layout.activity_my_discovers;
	}

	protected void initView() {
		((TextView) findViewById(R.id.base_title_tv)).setText("我的推荐");
	}

	/**
	 * Runs inside doInBackground, so overrides may block on the network; any exception is logged
	 * and treated as a failed load.
	 */
	protected DiscoverList load(long cursor) {
		return api.discoverOperations().getUserDiscovers(cursor);
	}

	protected Serializable getEmptyType() {
		return Constants.EMPTY_TYPE.RECOMMAND;
	}

	class LoadTask extends AsyncTask<Long, Void, DiscoverList> {

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected DiscoverList doInBackground(Long... params) {
			try {
				return load(params[0]);
			} catch (Exception e) {
				Lg.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(DiscoverList result) {
			// Reset even on failure. If the first page fails, nextCursor stays 0 and scrolling
			// never retries.
			loading = false;
			if (result == null) {
				Toast.makeText(context, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			nextCursor = result.getList().getNextCursor();
			// The first successful page creates the adapter and attaches it; later pages are
			// appended item by item.
			if (adapter == null) {
				adapter = new DiscoverListAdapter(context, result.getList());
				listView.setAdapter(adapter);
			} else {
				for (Discover discover : result.getList()) {
					adapter.add(discover);
				}
				adapter.notifyDataSetChanged();
			}
			// Checked after every page, so an empty first page shows the empty page with the
			// subclass's type.
			if (adapter.getCount() == 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("type", getEmptyType());
				emptyPage.setEmptyCode(bundle);
				emptyPage.setVisibility(View.VISIBLE);
			}
		}
	}
}
