/*
 * Hosts one fragment per tab in the container view given to setup, and swaps the fragments with
 * fragment transactions as the tab changes. setup must run before addTab, because addTab and every
 * transaction use the context and FragmentManager it stores. onAttachedToWindow links each TabInfo
 * to a fragment the manager already holds under the tab's tag, detaches all but the current one,
 * and then shows the current tab. After that, each change from the base TabHost reaches
 * onTabChanged, which builds a transaction through doTabChanged and then passes the id to the
 * caller's listener.
 */
package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 照 support FragmentTabHost 的做法：每个标签一个 Fragment，切换时 detach 旧的、attach 或新建新的，
 * Fragment 的 tag 就是标签的 tag。切换标签前先问 OnTabClickListener.checkLogin(tag)，
 * 返回 false 就停在当前标签。
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	/**
	 * Kept in the order the tabs were added, so an index given to setCurrentTab matches the base
	 * TabHost's index when every tab comes through the three-argument addTab.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabHost.OnTabChangeListener mOnTabChangeListener;
	private OnTabClickListener mOnTabClickListener;
	/**
	 * The tab whose fragment is currently attached, or null before any tab is shown.
	 */
	private TabInfo mLastTab;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; while it is false, tab changes do
	 * not touch any fragment.
	 */
	private boolean mAttached;

	public interface OnTabClickListener {
		boolean checkLogin(String tabId);
	}

	public static class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}

		public void setFragment(Fragment fragment) {
			this.fragment = fragment;
		}
	}

	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	public void setOnTabClickListener(OnTabClickListener l) {
		mOnTabClickListener = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// Each tab's content is an empty view; the page the user sees is the fragment in the
		// container.
		tabSpec.setContent(new DummyTabFactory(mContext));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);
		// A fragment the manager restored under this tag is picked up and detached, so only the
		// current tab's fragment stays attached.
		if (mAttached) {
			info.fragment = mFragmentManager.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
		}
		mTabs.add(info);
		addTab(tabSpec);
	}

	/**
	 * 点击标签最终走到这里：先问 checkLogin，不通过就停在当前标签
	 */
	@Override
	public void setCurrentTab(int index) {
		// An index outside mTabs skips the login check and goes straight to the base class.
		if (mOnTabClickListener != null && index >= 0 && index < mTabs.size()
				&& !mOnTabClickListener.checkLogin(mTabs.get(index).tag)) {
			return;
		}
		super.setCurrentTab(index);
	}

	public String getLastTabTag() {
		return mLastTab != null ? mLastTab.tag : getCurrentTabTag();
	}

	public TabInfo getTabInfoByTagId(String tag) {
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tag)) {
				return tab;
			}
		}
		return null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTab = getCurrentTabTag();
		FragmentTransaction ft = null;
		for (TabInfo tab : mTabs) {
			tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached()) {
				if (tab.tag.equals(currentTab)) {
					mLastTab = tab;
				} else {
					if (ft == null) {
						ft = mFragmentManager.beginTransaction();
					}
					ft.detach(tab.fragment);
				}
			}
		}
		mAttached = true;
		// ft may already hold detaches from the loop above; doTabChanged adds to it so everything
		// lands in one commit, and executePendingTransactions runs that commit at once.
		ft = doTabChanged(currentTab, ft);
		if (ft != null) {
			ft.commit();
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mAttached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null) {
				ft.commit();
			}
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = getTabInfoByTagId(tabId);
		// When the tab has not changed (including both null), ft is returned as it was passed,
		// possibly null, and nothing is committed.
		if (mLastTab != newTab) {
			if (ft == null) {
				ft = mFragmentManager.beginTransaction();
			}
			if (mLastTab != null && mLastTab.fragment != null) {
				ft.detach(mLastTab.fragment);
			}
			if (newTab != null) {
				if (newTab.fragment == null) {
					// On the first visit the fragment is built from the class and args given to
					// addTab, and it is added under the tab tag so findFragmentByTag finds it
					// after a restore.
					newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
					ft.add(mContainerId, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}
			mLastTab = newTab;
		}
		return ft;
	}
}
