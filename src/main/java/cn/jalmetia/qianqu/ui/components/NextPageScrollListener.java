/*
 * Calls onLastItemVisible on every scroll callback while the last row is on screen, so it can fire
 * many times; subclasses guard against duplicate loads. An empty list never fires it.
 */
package cn.jalmetia.qianqu.ui.components;

import android.widget.AbsListView;

/**
 * 列表滚到最后一行时加载下一页
 */
public abstract class NextPageScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			onLastItemVisible();
		}
	}

	protected abstract void onLastItemVisible();
}
