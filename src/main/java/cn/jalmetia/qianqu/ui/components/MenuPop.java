/*
 * A PopupWindow that shows the browser's overflow menu as a GridView, built from the item list
 * that AppInit.initComm returns. A tap on an item dispatches on the item's drawable id to an
 * action: refresh, bookmarks, QR scan, add bookmark, downloads, share, or one of the full-screen
 * and night-mode toggles. It then dismisses the window. The toggles change the tapped item in
 * place, so the menu shows the opposite action the next time it opens. Several actions cast the
 * Context to Activity or BaseActivity, so the window must be created with such a Context.
 */
package cn.jalmetia.qianqu.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.AppInit;
import cn.jalmetia.qianqu.models.PopItemBean;
import cn.jalmetia.qianqu.models.adapters.GridViewAdapter;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.browser.BookmarksHistoryActivity;
import cn.jalmetia.qianqu.ui.activity.browser.DownloadActivity;
import cn.jalmetia.qianqu.ui.activity.browser.EditBookmarkActivity;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.PrefHelper;
import cn.jalmetia.qianqu.utils.ScreenModeController;

import com.google.zxing.CaptureActivity;

import java.util.ArrayList;

public class MenuPop extends PopupWindow{
	/**
	 * Request code passed to startActivityForResult, so the host Activity's onActivityResult
	 * receives the bookmarks/history result under 0.
	 */
	protected static final int OPEN_BOOKMARKS_HISTORY_ACTIVITY = 0;
	protected static final int OPEN_DOWNLOADS_ACTIVITY = 1;
	private LayoutInflater inflater;
	private static MenuPop pop;
	private GridView commonGv;
	/**
	 * Kept separately from PopupWindow's own showing state. It is set by the item-click handler
	 * and the key listener, and the MENU-key dismiss path reads it.
	 */
	private boolean isShowing;
	private CustomWebView mCurrentWebView;
	private ViewPager mPager;
	private Context context;
	/**
	 * Delivers the full-screen broadcasts to receivers registered with the same
	 * LocalBroadcastManager inside the app.
	 */
	LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * The fields must be assigned before initPopuWindows, because it reads context, mPager and
	 * inflater. setContentView comes after it, because commonGv is created there.
	 */
	public MenuPop(Context context, CustomWebView mCurrentWebView,
			ViewPager mPager) {
		super(context);
		this.context = context;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.mCurrentWebView = mCurrentWebView;
		this.mPager = mPager;
		inflater = LayoutInflater.from(this.context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		initPopuWindows();
		setContentView(commonGv);
	}

	/**
	 * 初始化gridview
	 * */
	private void initGridView(GridView gridView, final ArrayList<PopItemBean> popItem) {
		gridView.setAdapter(new GridViewAdapter(context, popItem));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are identified by their picture resource, not by position. For example,
				// refresh_selector and frush_selector both lead to refresh().
				PopItemBean pop = popItem.get(position);
				switch (pop.getPic()) {
				case R.drawable.refresh_selector:
					refresh();
					break;
				case R.drawable.frush_selector:
					refresh();
					break;
				case R.drawable.book_selector:
					openBookmarksHistoryActivity();
					break;
				case R.drawable.browser_qr_menu_selector:	//扫描二维码
					qrCode();
					break;
				case R.drawable.addbook_selector:
					openAddBookmarkDialog();
					break;
				case R.drawable.download_selector:
					openDownloadsList();
					break;
				case R.drawable.shared_selector:
					share();
					break;
				// The toggle handlers get the tapped item and the grid so they can rename it, swap
				// its icon and redraw.
				case R.drawable.fullscreen_selector:
					fullScreen(pop,gridView);
					break;
				case R.drawable.fullscreen_back_selector:
					backfullScreen(pop,gridView);
					break;
				case R.drawable.night_selector://夜间模式
					nightMode(pop,gridView);
					break;
				case R.drawable.day_selector://白天模式
					dayMode(pop,gridView);
					break;

				default:
					break;
				}
				// Runs after every tap, including ones that match no case, so the menu always
				// closes.
				dismiss();
				setMenuShowing(false);
			}
		});
	}



	private void initPopuWindows() {
		// PopupWindow closes on outside touches and the back key only when it has a non-null
		// background.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		commonGv = (GridView) inflater.inflate(R.layout.gridview_menu, null);
		// The grid is inflated with no parent and becomes the window's whole content in the
		// constructor.
		initGridView(commonGv, AppInit.initComm(context,mPager));
		setFocusable(true);
		setAnimationStyle(R.style.menushow);
		setOutsideTouchable(true);
		update();
		commonGv.setFocusableInTouchMode(true);
		commonGv.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// MENU closes the window only while isShowing is true. Any other key, or MENU
				// while not marked showing, sets isShowing to true.
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing) {
					dismiss();
					setMenuShowing(false);
				} else {
					setMenuShowing(true);
				}
				// Returning false leaves the key event unconsumed, so normal key handling still
				// happens.
				return false;
			}
		});
	}

	public void setMenuShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	private void openLockWindowDialog() {
	}

	/**
	 * Turns the item back into the "enter full screen" toggle, stores true under
	 * "GeneralFullScreen" and broadcasts true on the full-screen action.
	 */
	private void backfullScreen(PopItemBean pop,GridView gridView){
		pop.setName("全屏");
		pop.setPic(R.drawable.fullscreen_selector);
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

		ApplicationUtils.setSharedPreference(context,
				"GeneralFullScreen", true);
		toast("全屏模式已关闭");
		Intent intent = new Intent("cn.jalmetia.qianqu.action.fullScreenReceiver");
		intent.putExtra("cn.jalmetia.qianqu.action.fullScreenReceiver", true);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Mirror of backfullScreen: turns the item into the "exit full screen" toggle and both stores
	 * and broadcasts false.
	 */
	private void fullScreen(PopItemBean pop,GridView gridView){
		pop.setName("退出全屏");
		pop.setPic(R.drawable.fullscreen_back_selector);
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

		ApplicationUtils.setSharedPreference(context,
				"GeneralFullScreen", false);
		toast("全屏模式已开启");
		Intent intent = new Intent("cn.jalmetia.qianqu.action.fullScreenReceiver");
		intent.putExtra("cn.jalmetia.qianqu.action.fullScreenReceiver", false);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	private void nightMode(PopItemBean pop,GridView gridView) {
		pop.setName("日间模式");
		pop.setPic(R.drawable.day_selector);
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

		// Requires the Context to be an Activity, because the brightness is set on that Activity
		// with the value 10.
		ScreenModeController.setBrightness((Activity) context, 10);
		PrefHelper.setNightMode(context, true);
		toast("夜间模式开启");
	}
	/**
	 * Undoes nightMode: restores the screen brightness and mode through ScreenModeController and
	 * clears the night-mode preference.
	 */
	private void dayMode(PopItemBean pop,GridView gridView) {
		pop.setName("夜间模式");
		pop.setPic(R.drawable.night_selector);
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

		ScreenModeController.restoreScreenBrightAndMode(context);
		PrefHelper.setNightMode(context, false);
		toast("日间模式开启");
	}

	protected void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Always opens the editor in "add" mode with bookmark id -1L. The title and URL are filled in
	 * only when there is a current page.
	 */
	private void openAddBookmarkDialog() {
		Intent i = new Intent(context, EditBookmarkActivity.class);
		i.putExtra("INTENT_EDIT_FLAG", "add");
		i.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
		// Pre-fills only when the web view exists, its URL is non-empty and it is neither the
		// bundled 404 asset nor the fixed portal page. Otherwise it sends empty title and URL
		// strings. The title comes from getTitle() and the URL from getOriginalUrl().
		if(mCurrentWebView != null && !TextUtils.isEmpty(mCurrentWebView.getUrl())
				&& mCurrentWebView.getUrl().indexOf("file:///android_asset/404.html") < 0
				&& mCurrentWebView.getUrl().indexOf("http://www.nav-portal.example/nav/index.html") < 0){
			i.putExtra("EXTRA_ID_BOOKMARK_TITLE",
					mCurrentWebView.getTitle());
			i.putExtra("EXTRA_ID_BOOKMARK_URL",
					mCurrentWebView.getOriginalUrl());
		} else {
			i.putExtra("EXTRA_ID_BOOKMARK_TITLE",
					"");
			i.putExtra("EXTRA_ID_BOOKMARK_URL",
					"");
		}
		context.startActivity(i);
	}

	/**
	 * The Context must be both an Activity and a BaseActivity: the first for the result request,
	 * the second for the slide-up transition.
	 */
	private void openBookmarksHistoryActivity() {
		final Intent i = new Intent(context, BookmarksHistoryActivity.class);
		((Activity)context).startActivityForResult(i,
				OPEN_BOOKMARKS_HISTORY_ACTIVITY);
		((BaseActivity)context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	public void qrCode(){
		Intent intent=new Intent(context,CaptureActivity.class);
		context.startActivity(intent);
	}
	/**
	 * The shared text is the page title followed by a space and the from_yilian string resource,
	 * sent together with the current URL.
	 */
	private void share() {
		ApplicationUtils.sharePage((Activity)context,
				mCurrentWebView.getTitle() + " " + context.getResources().getString(R.string.from_yilian), mCurrentWebView.getUrl());
	}

	private void refresh() {
		mCurrentWebView.refresh();
	}

	private void openDownloadsList() {
		Intent i = new Intent(context, DownloadActivity.class);
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT is set on the intent before the plain startActivity call.
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(i);
		((BaseActivity)context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	private void help() {

	}

	/**
	 * A PagerAdapter over a fixed list of views, where each page's key object is the view itself.
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		/**
		 * Adds the view at this position to the pager and returns that same view, which is why
		 * isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position));
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches only its own view instance, compared by reference.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
