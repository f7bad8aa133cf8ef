/*
 * Shows browsing history in an expandable list and opens a tapped entry in the browser. fillData
 * builds an adapter from the provider's history cursor, passing it the index of the "date" column,
 * and expands the first group when there is one. A child click reads the entry's URL and sends it
 * to the browser activity, then finishes the host. The clear-history menu action deletes on a
 * worker thread and then reruns fillData through a Handler.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.HistoryItem;
import cn.jalmetia.qianqu.models.adapters.HistoryExpandableListAdapter;
import cn.jalmetia.qianqu.providers.BookmarksProviderWrapper;
import cn.jalmetia.qianqu.utils.ApplicationUtils;

public class HistoryListFragment extends Fragment implements ExpandableListView.OnChildClickListener
{

	Context context;

	private static final int ACTIVITY_EDIT_BOOKMARK = 1;

	private ExpandableListView historyList;
	private ExpandableListAdapter mAdapter;

	private ProgressDialog mProgressDialog;

	private static final int MENU_OPEN_IN_TAB = Menu.FIRST + 10;
	private static final int MENU_COPY_URL = Menu.FIRST + 11;
	private static final int MENU_SHARE = Menu.FIRST + 12;
	private static final int MENU_DELETE_FROM_HISTORY = Menu.FIRST + 13;
	private static final int MENU_ADD_TO_BOOKMARK = Menu.FIRST + 14;
	private static final int MENU_ADD_TO_HOME = Menu.FIRST + 15;
	private static final int MENU_CLEAR_HISTORY = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.history_list, container, false);
		Bundle bundle = new Bundle();
		bundle.putString("type", "history");

		context = getActivity();
		historyList = (ExpandableListView) view.findViewById(R.id.history_list);
		// The context menu is registered, but onContextItemSelected only defers to the base class.
		registerForContextMenu(historyList);

		// fillData depends on historyList, so it must come after the lookup above.
		fillData();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public void fillData()
	{
		// A new cursor and adapter are built on every call, including after a clear.
		Cursor c = BookmarksProviderWrapper.getStockHistory(
				getActivity().getContentResolver(), getActivity());
		mAdapter = new HistoryExpandableListAdapter(getActivity(), c, c
				.getColumnIndex("date"), ApplicationUtils
				.getFaviconSizeForBookmarks(getActivity()));
		// A null group indicator hides the default expand/collapse arrow.
		historyList.setGroupIndicator(null);
		historyList.setOnChildClickListener(this);

		historyList.setAdapter(mAdapter);

		// With empty history there is no group 0, so the expansion is skipped.
		if (historyList.getCount() > 0)
		{
			historyList.expandGroup(0);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// MENU_CLEAR_HISTORY is 1, and the click listener, not onOptionsItemSelected, handles the
		// item.
		MenuItem item = menu.add(Menu.NONE, MENU_CLEAR_HISTORY, Menu.NONE, R.string.Commons_ClearHistory);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				new HistoryClearer();
				return true;
			}
		});
	}

	private class HistoryClearer implements Runnable
	{
		/**
		 * The Handler is created with the HistoryClearer on the UI thread, so fillData runs there
		 * once the worker posts.
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				fillData();
			}
		};

		public HistoryClearer()
		{
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run()
		{
			// The flags true, false select history, the reverse of the bookmarks screen's call to
			// the same method.
			BookmarksProviderWrapper.clearHistoryAndOrBookmarks(getActivity(), true, false);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id)
	{
		// The adapter's child is cast to HistoryItem. Returning true marks the click as consumed.
		HistoryItem historyItem = (HistoryItem) mAdapter.getChild(groupPosition, childPosition);
		doNavigateToUrl(historyItem.getUrl(), false);
		return true;
	}

	private void doNavigateToUrl(String url, boolean inNewTab)
	{
		// The URL travels in the "content" extra, and REORDER_TO_FRONT reuses an existing browser
		// activity before the host finishes.
		Intent intent = new Intent("cn.jalmetia.qianqu.action.ui.activity.browser.BrowserHomeActivity");
		intent.putExtra("content", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		getActivity().finish();
	}

}
