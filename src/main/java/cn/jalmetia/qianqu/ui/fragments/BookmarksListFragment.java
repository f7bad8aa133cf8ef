/*
 * Shows the stock bookmarks in a list, sorted by a saved preference, and opens the browser on the
 * tapped row's address. fillData queries the provider, wraps the cursor in an adapter, sets it on
 * the list and installs a row animation. The list is rebuilt by fillData after a child activity
 * returns RESULT_OK and after the clear-bookmarks menu action finishes. That action deletes on a
 * worker thread and posts back to a Handler, so fillData runs on the thread that created the
 * handler.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.BookmarkItem;
import cn.jalmetia.qianqu.models.adapters.BookmarksCursorAdapter;
import cn.jalmetia.qianqu.providers.BookmarksProviderWrapper;
import cn.jalmetia.qianqu.utils.ApplicationUtils;

public class BookmarksListFragment extends Fragment
{

	Context context;

	private static final int ACTIVITY_ADD_BOOKMARK = 0;
	private static final int ACTIVITY_EDIT_BOOKMARK = 1;

	private Cursor mCursor;
	private BookmarksCursorAdapter mCursorAdapter;

	private ListView mList;

	private static final int MENU_ADD_BOOKMARK = Menu.FIRST;
	private static final int MENU_SORT_MODE = Menu.FIRST + 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();

		View view = inflater.inflate(R.layout.bookmarks_list_activity, container, false);
		// mList must be assigned before fillData runs, because fillData sets the adapter on it.
		mList = (ListView) view.findViewById(R.id.BookmarksListActivity_List);
		Bundle bundle = new Bundle();
		bundle.putString("type", "bookmark");
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The id passed in is the row id the cursor adapter reports for the tapped row,
				// and it is used to look the bookmark up again.
				BookmarkItem bookmark = BookmarksProviderWrapper.getStockBookmarkById(
						getActivity().getContentResolver(), id);

				Intent intent = new Intent("cn.jalmetia.qianqu.action.ui.activity.browser.BrowserHomeActivity");
				// A null lookup result does not abort the tap; the browser is opened on the fixed
				// portal address instead.
				if (bookmark != null)
				{
					intent.putExtra("content", bookmark.getUrl());
				}
				else
				{
					intent.putExtra("content", "http://www.nav-portal.example/nav/index.html");
				}

				// REORDER_TO_FRONT brings an existing browser activity forward instead of stacking
				// a new copy, and the host activity is then finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().finish();
			}
		});

		registerForContextMenu(mList);
		fillData();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the clear item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy()
	{
		mCursor.close();
		super.onDestroy();
	}

	public void fillData()
	{
		// The sort mode is read on every call from the default shared preferences under
		// "BookmarksSortMode", with 0 when unset. Each call replaces mCursor and the adapter.
		mCursor = BookmarksProviderWrapper.getStockBookmarks(
				getActivity().getContentResolver(),
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getInt("BookmarksSortMode", 0));
		// The host activity manages this cursor across its own lifecycle.
		getActivity().startManagingCursor(mCursor);
		// Only the "title" column is bound by column mapping, to the row's title view.
		String[] from = new String[]
		{ "title" };
		int[] to = new int[]
		{ R.id.BookmarkRow_title };
		mCursorAdapter = new BookmarksCursorAdapter(getActivity(), R.layout.bookmark_row, mCursor,
				from, to, ApplicationUtils.getFaviconSizeForBookmarks(getActivity()));
		mList.setAdapter(mCursorAdapter);

		// The animation is set after the adapter so that the next layout pass animates the freshly
		// bound rows.
		setAnimation();
	}

	// A moving back animation
	private void setAnimation()
	{
		// Passing true makes both child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		// The Y offset goes from -1.0 to 0 of the row's own height, so each row slides down one
		// row-height into place while fading in over 100 ms.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		// A delay of 0.5 starts each row half a duration (50 ms) after the previous one, giving a
		// staggered cascade.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		mList.setLayoutAnimation(controller);
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem)
	{
		return super.onContextItemSelected(aItem);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only resultCode is checked and requestCode is ignored, so any child activity returning
		// RESULT_OK triggers a reload.
		switch (resultCode)
		{
		case Activity.RESULT_OK:
		{
			fillData();
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// Clicking only constructs a BookmarkClearer, because its constructor starts its own
		// thread.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.Commons_ClearBookmark);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				new BookmarkClearer();
				return true;
			}
		});

	}

	private class BookmarkClearer implements Runnable
	{
		/**
		 * The Handler is created during construction, which happens in the menu click on the UI
		 * thread, so handleMessage and its fillData run there.
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				fillData();
			}
		};

		public BookmarkClearer()
		{
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run()
		{
			// The flags are false, true, the reverse of the history screen's true, false call to
			// the same method.
			BookmarksProviderWrapper.clearHistoryAndOrBookmarks(getActivity(), false, true);
			// The message carries nothing; only its arrival signals that the delete finished.
			handler.sendEmptyMessage(0);
		}
	}
}
