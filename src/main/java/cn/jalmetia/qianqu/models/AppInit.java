/*
 * Builds the ordered list of entries for a popup menu. It always returns eight PopItemBean entries
 * in a fixed order. Each entry carries two drawable ids, a label and a flag. The flag is fixed
 * true for five entries and follows whether the pager is on page index 1 for the other three. The
 * full-screen entry takes its label and icon from a shared preference, and the day/night entry
 * from the night-mode setting.
 */
package cn.jalmetia.qianqu.models;

import android.content.Context;
import android.support.v4.view.ViewPager;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.ArrayList;

public class AppInit {

    public static ArrayList<PopItemBean> initComm(Context context, ViewPager mPager) {
        // True only when the ViewPager's current page is index 1.
        boolean isBookMarkPage = mPager.getCurrentItem() == 1;
        ArrayList<PopItemBean> alist = new ArrayList<PopItemBean>();
        alist.add(new PopItemBean(R.drawable.addbook_selector, R.drawable.addbook_dark, "加为书签", isBookMarkPage));
        alist.add(new PopItemBean(R.drawable.book_selector, 0, "书签历史", true));
        alist.add(new PopItemBean(R.drawable.shared_selector, R.drawable.shared_dark, "分享", isBookMarkPage));

        String scteenFull = "全屏";
        int screenPic = R.drawable.fullscreen_selector;

        // When this preference is false, the entry at zero-based position 3 switches to the exit
        // label and the back icon.
        boolean ScreenFull = ApplicationUtils.getSharedPreference("GeneralFullScreen");
        if (!ScreenFull) {
            scteenFull = "退出全屏";
            screenPic = R.drawable.fullscreen_back_selector;
        }

        alist.add(new PopItemBean(screenPic, 0, scteenFull, true));
        alist.add(new PopItemBean(R.drawable.browser_qr_menu_selector, 0, "拍码", true));
        alist.add(new PopItemBean(R.drawable.refresh_selector, R.drawable.refresh_gray, "刷新", isBookMarkPage));
        boolean nightMode = PrefHelper.getNightMode(context);

        // The entry offers the opposite of the current mode. Night mode shows the day entry; here
        // both drawable arguments are the same selector.
        if (nightMode) {
            alist.add(new PopItemBean(R.drawable.day_selector, R.drawable.day_selector, "日间模式", true));
        } else {
            alist.add(new PopItemBean(R.drawable.night_selector, R.drawable.night_selector, "夜间模式", true));
        }
        alist.add(new PopItemBean(R.drawable.download_selector, 0, "下载", true));

        return alist;
    }

    /**
     * Returns a new, empty, raw-typed list; nothing is added to it.
     */
    public static ArrayList initOther() {
        return new ArrayList();
    }


}
