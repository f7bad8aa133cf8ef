/*
 * Shows bookmarks and history as two pager pages under two tab labels, and keeps the pager and the
 * tabs in step both ways. Tapping a tab moves the pager, and a swipe fires onPageSelected; both
 * paths end in selectTab, which recolours the two labels. The adapter builds one fragment per
 * position: index 0 is bookmarks and any other index is history.
 */
package cn.jalmetia.qianqu.ui.activity.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.fragments.BookmarksListFragment;
import cn.jalmetia.qianqu.ui.fragments.HistoryListFragment;

/**
 * Two pages, bookmarks and history, under two tabs. The pager shows only the current page's
 * options menu.
 */
public class BookmarksHistoryActivity extends BaseActivity {
    private ViewPager mPager;
    private TextView bookmarksTab, historyTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks_history);
        bookmarksTab = (TextView) findViewById(R.id.bookmarks_tab);
        historyTab = (TextView) findViewById(R.id.history_tab);
        mPager = (ViewPager) findViewById(R.id.bookmarks_history_pager);
        mPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        // A swipe arrives here. Without this listener the tab colours would stay on the old page
        // after the user swipes.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        bookmarksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(0);
            }
        });
        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(1);
            }
        });
        // The page listener does not fire for the first page shown, so the starting colours are
        // set here by hand for page 0, which is bookmarks.
        selectTab(0);
    }

    /**
     * For positions 0 and 1, exactly one label gets the selected colour. Any other position would
     * leave both labels normal.
     */
    private void selectTab(int position) {
        bookmarksTab.setBackgroundResource(position == 0 ? R.color.browser_tab_selected : R.color.browser_tab_normal);
        historyTab.setBackgroundResource(position == 1 ? R.color.browser_tab_selected : R.color.browser_tab_normal);
    }

    class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so each page is built once per fragment manager rather than on every swipe.
            return position == 0 ? new BookmarksListFragment() : new HistoryListFragment();
        }

        @Override
        public int getCount() {
            // This count must match the two tabs and the two branches of getItem.
            return 2;
        }
    }
}
