/*
 * Runs a two-page browser: a ViewPager whose page 0 is a navigation fragment and page 1 a browser
 * fragment, with the CustomWebView received through setWebView. Page changes, WebView callbacks
 * (onPageStarted, onPageFinished) and bottom bar callbacks all update the top bar, the address
 * text and the bottom bar's recommend state. currentUrlHistory is the shared record of whether the
 * current URL has been recommended, and several of these paths read or replace it. Full-screen
 * mode comes from a local broadcast and from a stored preference applied on each start. Background
 * AsyncTasks post recommendations, check for app updates and look for an old installed package.
 */
package cn.jalmetia.qianqu.ui.activity.browser;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.animation.ActivitySwitcher;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.TableCustomNav;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.Update;
import cn.jalmetia.qianqu.models.UrlHistory;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.UserRecommendActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.components.BottomBar;
import cn.jalmetia.qianqu.ui.components.CustomWebView;
import cn.jalmetia.qianqu.ui.components.MenuPop;
import cn.jalmetia.qianqu.ui.components.RecommandPop;
import cn.jalmetia.qianqu.ui.fragments.BrowserHomeFragment;
import cn.jalmetia.qianqu.ui.fragments.NavHomeFragment;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.ApptypeUtils;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.UrlUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class BrowserHomeActivity extends BaseActivity implements View.OnClickListener, CustomWebView.WebViewSupport, BottomBar.OnBottomBarClickListener, RecommandPop.OnRecommandClickListener {
    private static final CharSequence TAG = "HomeActivity";
    /**
     * Filled by the PageAdapter constructor: index 0 holds the navigation fragment and index 1 the
     * browser fragment, so page numbers used elsewhere map directly onto these slots.
     */
    Fragment[] frags;
    private TextView homeAddress;
    private EditText homeSearch;
    private ViewPager mPager;
    private ImageView home_btn;
    private PageAdapter mAdapter;
    private RelativeLayout mtopbar;
    /**
     * Most handlers here dereference this without a null check, so it must be set before page 1
     * callbacks or bottom bar clicks arrive; only openAddBookmarkDialog tolerates null.
     */
    private CustomWebView webView;
    private BottomBar bottomBar;
    private ImageView bubbleRightView;
    private ImageView refresh, dv;
    private FragmentTransaction ft;
    private ConfirmDialogFragment updateDialog;
    private ProgressDialog updateProgress;
    private ApptypeUtils app;
    private QianquApi api;
    private NavHomeFragment navHomeFragment;
    private BrowserHomeFragment browserHomeFragment;
    /**
     * Local history record for the URL on screen. It is replaced by onPageStarted (when logged
     * in), by RecommandTask's result and by a successful recommend result, and read by onLikeClick
     * and the bottom bar.
     */
    private UrlHistory currentUrlHistory;
    private DownloadManager downloadManager;

    /**
     * A true extra shows the toolbars and a false or missing extra hides them, so a broadcast
     * without the extra switches to full screen.
     */
    private BroadcastReceiver fullScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setToolbarsVisibility(intent.getBooleanExtra("cn.jalmetia.qianqu.action.fullScreenReceiver", false));
        }
    };

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy, so the receiver stays active for the whole
        // activity lifetime, including while stopped.
        mLocalBroadcastManager.registerReceiver(fullScreenReceiver, new IntentFilter("cn.jalmetia.qianqu.action.fullScreenReceiver"));

        // The no-title feature has to be requested before setContentView, or the platform rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_browser_home);
        initView();
        initQuickAction();
        app = new ApptypeUtils(this);
        // UpdateTask reads both app and api, so update() must not be called before both are set.
        api = getApplicationContext().getApi();
        app.yilianUpdate();
        // Obtained once here and handed out through getDownloadManager.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    /**
     * Scans every installed package and compares names case-insensitively with
     * Constants.OlD_PACKAGE_NAME, returning true on the first match and false when none matches.
     * Because it lists all packages it runs inside UninstallTask rather than on the UI thread.
     */
    private Boolean uninstallOldApp() {
        // Only the browser app type checks whether the old package is still installed
        if (((QianquApplication) getApplication()).getAppType() == Constants.APP_TYPE.BROWSER) {
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            Iterator<PackageInfo> iter = packages.iterator();
            while (iter.hasNext()) {
                String pkgName = iter.next().packageName;
                if (pkgName.equalsIgnoreCase(Constants.OlD_PACKAGE_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * isHome true makes the check quiet: no loading dialog and no toast for "up to date" or
     * failure; only a newer version shows the update dialog.
     */
    public void update(Boolean isHome) {
        new UpdateTask(isHome).execute();
    }

    /**
     * Posts the current page as a recommendation. The recommend button is disabled in onPreExecute
     * and re-enabled in onPostExecute whatever the outcome, so one request runs at a time from the
     * bar.
     */
    class RecommandTask extends AsyncTask<Integer, Void, TimeLine> {

        Constants.Error responseError;
        String decodedUrl = null;
        String encodedUrl;
        private int reason;
        private String originalUrl, title;

        public RecommandTask(String title, String url, int reason) {
            this.title = title;
            this.reason = reason;
            this.originalUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bottomBar.disableRecommandBtn();
            // A decoding or encoding failure is only printed; the request itself sends
            // originalUrl, so the task still runs.
            try {
                decodedUrl = UrlUtils.decodeURL(originalUrl);
                encodedUrl = URLEncoder.encode(decodedUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected TimeLine doInBackground(Integer... integers) {
            TimeLine ret = null;
            try {
                ret = api.discoverOperations().recommand(title, originalUrl, "");
            } catch (Exception e) {
                Lg.e(e);
                // On failure null is returned, which onPostExecute turns into the network error
                // toast.
                responseError = Constants.Error.COMMON_ERROR;
            }
            return ret;

        }

        @Override
        protected void onPostExecute(TimeLine timeLine) {
            super.onPostExecute(timeLine);
            // A returned TimeLine's Discover is saved into local history and becomes the current
            // record.
            if (timeLine != null) {
                Discover discover = timeLine.getDiscover();
                currentUrlHistory = UrlHistory.insertOrUpdate(context, getToken(), discover);
            } else {
                Toast.makeText(context, "网络异常，稍后重试。", Toast.LENGTH_SHORT).show();
            }
            // Runs for both outcomes; after a failure currentUrlHistory keeps its earlier value,
            // so the bar reverts to the last known state.
            bottomBar.updateRecommandStatus(webView.getUrl(), currentUrlHistory);
            bottomBar.enableRecommandBtn();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The stored flag is passed straight through, so true shows the toolbars; this reapplies
        // the preference each time the activity becomes visible.
        setToolbarsVisibility(ApplicationUtils.getSharedPreference("GeneralFullScreen"));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        mtopbar = (RelativeLayout) findViewById(R.id.mtopbar);
        bubbleRightView = (ImageView) findViewById(R.id.BubbleRightView);
        homeAddress = (TextView) findViewById(R.id.homeAddress);
        refresh = (ImageView) findViewById(R.id.refresh);
        home_btn = (ImageView) findViewById(R.id.browse_home_btn);
        homeAddress.setOnClickListener(this);
        home_btn.setOnClickListener(this);
        refresh.setOnClickListener(this);
        bubbleRightView.setOnClickListener(this);

        homeSearch = (EditText) findViewById(R.id.homeSearch);
        homeSearch.setOnClickListener(this);

        bottomBar = (BottomBar) findViewById(R.id.Bar);
        dv = (ImageView) findViewById(R.id.dv);

        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter constructor creates both fragments, so browserHomeFragment and
        // navHomeFragment are non-null from here on.
        mAdapter = new PageAdapter(getSupportFragmentManager());

        mPager.setAdapter(mAdapter);
        mPager.setOnClickListener(this);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 gets the transparent bar and an empty address; page 1 gets the solid bar,
                // the page title and the recommend state, with logged-out users given no history
                // record.
                if (i == 0) {
                    dv.setBackgroundResource(R.drawable.browserline);
                    mtopbar.setBackgroundResource(R.drawable.transparent);
                    home_btn.setImageResource(R.drawable.qu_inter);
                    homeAddress.setText(null);
                } else {
                    dv.setBackgroundResource(R.drawable.title_bg_line);
                    mtopbar.setBackgroundResource(R.drawable.bg_color);
                    home_btn.setImageResource(R.drawable.browser_home);
                    homeAddress.setText(webView.getTitle());
                    if (isLogin()) {
                        bottomBar.updateRecommandStatus(webView.getUrl(), currentUrlHistory);
                    } else {
                        bottomBar.updateRecommandStatus(webView.getUrl(), null);
                    }

                }
                // Both branches end by letting the bottom bar refresh its buttons from the current
                // page and WebView.
                bottomBar.updateUI(mPager, webView);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void gotoUrl(String url) {

    }

    private void gotoUrlPage() {
        // Started by action string; on the browser page the WebView's tag is sent as the current
        // URL, so the tag must be non-null there.
        Intent intent = new Intent("cn.jalmetia.qianqu.action.ui.activity.browser.UrlSearchActivity");
        if (mPager.getCurrentItem() != 0) {
            intent.putExtra("url", webView.getTag().toString());
        }
        startActivity(intent);
    }

    private void gotoSearchPage() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.browse_home_btn:
                // On the browser page the home button returns to the navigation page; on the
                // navigation page Constants.QIANQU_APPTYPE decides between closing this activity
                // and opening DiscoverHomeActivity, both with the same slide animation.
                if (mPager.getCurrentItem() != 0) {
                    mPager.setCurrentItem(0);
                } else {
                    if (Constants.QIANQU_APPTYPE) {
                        finish();
                        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, DiscoverHomeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                    }

                }
                break;
            case R.id.homeSearch:
                gotoSearchPage();
                break;
            case R.id.homeAddress:
                gotoUrlPage();
                break;
            case R.id.refresh:
                webView.refresh();
                break;
            case R.id.BubbleRightView:
                // The bubble only shows in full screen; tapping it brings the toolbars back.
                setToolbarsVisibility(true);
                break;
        }
    }

    /**
     * Rotates the container from 0 to -90 degrees and starts DiscoverHomeActivity and finishes
     * only once the animation reports it has ended. The angle extras are stored as ints, so
     * getFloatExtra returns its defaults, which hold the same 0 and -90.
     */
    private void animatedStartActivity() {

        final Intent intent = new Intent(this, DiscoverHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("fromDegree", 0);
        intent.putExtra("toDegree", -90);
        intent.putExtra("flip", true);
        ActivitySwitcher.apply3DRotation(
                intent.getFloatExtra("fromDegree", 0.f),
                intent.getFloatExtra("toDegree", -90.f),
                true,
                findViewById(R.id.container),
                getWindowManager(),
                new ActivitySwitcher.AnimationFinishedListener() {

                    @Override
                    public void onAnimationFinished() {
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (flag stays true); every other key goes to the superclass.
        boolean flag = true;


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPager.getCurrentItem() == 1) {
                // With no history, or while the bundled 404 page is shown, Back leaves the WebView
                // alone and returns to the navigation page.
                if (webView.canGoBack() && webView.getUrl().indexOf("file:///android_asset/404.html") == -1) {
                    webView.goBack();

                } else {
                    mPager.setCurrentItem(0);
                }
            } else if (mPager.getCurrentItem() == 0) {
                // On the navigation page Back either closes the activity with the slide animation
                // or asks for confirmation, depending on the app type flag.
                if (Constants.QIANQU_APPTYPE) {
                    finish();
                    overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                } else {
                    showQuitDailog();
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent() calls, such as the "home" type check
        // in onPageStarted, see the new request.
        setIntent(intent);
        // The browser page is selected before the fragment processes the intent's data.
        mPager.setCurrentItem(1);
        browserHomeFragment.processExtraData(intent);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The hardware menu key shows the toolbars and opens the same popup as the bottom bar's
        // menu button, placed above the bar by its height.
        setToolbarsVisibility(true);
        new MenuPop(this, webView, mPager).showAtLocation(bottomBar, Gravity.BOTTOM, 0, bottomBar.getHeight());
        return true;
    }


    /**
     * Fixed two-page adapter; getItem accepts only positions 0 and 1, matching getCount.
     */
    class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
            // Writes the activity's own fields, so creating another adapter would replace the
            // fragments the activity refers to.
            frags = new Fragment[2];
            browserHomeFragment = BrowserHomeFragment.newInstance();
            navHomeFragment = NavHomeFragment.newInstance();

            frags[1] = browserHomeFragment;
            frags[0] = navHomeFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return frags[position];
        }

        @Override
        public int getCount() {
            return frags.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive; nothing is destroyed
        }
    }

    private void initQuickAction() {
        // Three actions with ids 1 to 3; the popup is only opened from iconBtn while the browser
        // page is shown.
        final QuickAction quickAction = new QuickAction(this, 0);
        ActionItem bookmarkItem = new ActionItem(1, "加入书签", getResources().getDrawable(R.drawable.qa_icon_bookmark));
        ActionItem copyUrlItem = new ActionItem(2, "复制网址", getResources().getDrawable(R.drawable.qa_icon_copy));
        ActionItem addhome = new ActionItem(3, "添加主屏", getResources().getDrawable(R.drawable.qa_icon_addtohome));
        quickAction.addActionItem(bookmarkItem);
        quickAction.addActionItem(copyUrlItem);
        quickAction.addActionItem(addhome);
        //setup the action item click listener
        quickAction.setAnimStyle(5);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // The item is looked up by position but dispatched by its action id, so the order
                // of addActionItem calls doesn't change behaviour.
                ActionItem actionItem = quickAction.getActionItem(pos);

                if (actionItem.getActionId() == 1) {   //加入书签
                    openAddBookmarkDialog("add");
                } else if (actionItem.getActionId() == 3) {
                    // Tiles are stored without the trailing "/" that the WebView adds to a site's root.
                    String originalUrl = webView.getOriginalUrl();
                    // A trailing slash is removed before matching, so a page reported with "/" at
                    // its root matches a tile stored without it; any matching row means the tile
                    // already exists.
                    Cursor cursor = context.getContentResolver().query(TableCustomNav.CONTENT_URI, null, "custom_navs.url= ? ", new String[]{originalUrl.endsWith("/") ? originalUrl.substring(0, originalUrl.length() - 1) : originalUrl}, "custom_navs.index_num asc");
                    if (cursor.moveToFirst()) {
                        Toast.makeText(context, "已经添加过!", Toast.LENGTH_SHORT).show();
                    } else {
                        openAddBookmarkDialog("add_home");
                    }
                    // Closed in both branches, after the check has read the first row.
                    cursor.close();
                } else if (actionItem.getActionId() == 2) {
                    ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies getUrl, while the bookmark and tile paths use getOriginalUrl, so
                    // after a redirect the two can differ.
                    clip.setText(webView.getUrl());
                    Toast.makeText(getApplicationContext(), "网址已经复制", Toast.LENGTH_SHORT).show();
                }

            }
        });

        ImageView iconBtn = (ImageView) findViewById(R.id.iconBtn);
        iconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on the navigation page are ignored, since the actions need a loaded web
                // page.
                if (mPager.getCurrentItem() == 1) {
                    quickAction.show(v);
                }
            }
        });

    }

    /**
     * The bubble is always set to the opposite of the bars, so in full screen it stays as the only
     * way back to the toolbars.
     */
    public void setToolbarsVisibility(boolean visible) {
        if (visible) {
            mtopbar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bubbleRightView.setVisibility(View.GONE);
        } else {
            mtopbar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            bubbleRightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * flag is "add" for a bookmark or "add_home" for a home tile; the id is sent as -1, and a
     * missing WebView sends an empty title and URL.
     */
    private void openAddBookmarkDialog(String flag) {
        Intent i = new Intent(this, EditBookmarkActivity.class);
        i.putExtra("INTENT_EDIT_FLAG", flag);
        i.putExtra("EXTRA_ID_BOOKMARK_ID", -1l);
        if (webView != null) {
            i.putExtra("EXTRA_ID_BOOKMARK_TITLE", webView.getTitle());
            i.putExtra("EXTRA_ID_BOOKMARK_URL", webView.getOriginalUrl());
        } else {
            i.putExtra("EXTRA_ID_BOOKMARK_TITLE", "");
            i.putExtra("EXTRA_ID_BOOKMARK_URL", "");
        }
        startActivity(i);
    }

    @Override
    public void onLikeClick() {
        // Logged-out users get the login dialog; logged-in users are told if the page is already
        // recommended, and otherwise UserRecommendActivity opens for a result.
        if (isLogin()) {
            if (currentUrlHistory != null && currentUrlHistory.isRecommanded()) {
                Toast.makeText(this, "亲，你已经推荐过啦！", Toast.LENGTH_SHORT).show();
            } else {
                // The navigation index page is silently ignored; the check runs only when a URL
                // exists.
                if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().indexOf("http://www.navportal.example/nav/index.html") >= 0) {
                    return;
                }
                String originalUrl = webView.getUrl();
                Intent it = new Intent(context, UserRecommendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("originalUrl", originalUrl);
                bundle.putString("title", webView.getTitle());
                it.putExtras(bundle);
                // The answer arrives in onActivityResult, which updates the history record and the
                // bar.
                startActivityForResult(it, Constants.RequestCode.RECOMMEND);
            }
        } else {
            showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.LOGIN_FROM_DISCOVER_DETAIL, Constants.LoginDialogMsgType.LOGIN_FROM_DISCOVER_DETAIL_RECOMMAND);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Only RECOMMEND_SUCCESS counts as recommended, and that
        // result must carry a "discover" extra.
        boolean shared = resultCode == Constants.ResponseCode.RECOMMEND_SUCCESS;

        // 这里是推荐逻辑
        if (shared) {
            // Here data and its extras must be non-null, and the Discover is stored as the new
            // current record.
            Discover discover = (Discover) data.getExtras().getSerializable("discover");
            currentUrlHistory = UrlHistory.insertOrUpdate(context, getToken(), discover);
        }
        // Runs for every result, passing false when the recommendation did not succeed.
        bottomBar.updateRecommandStatus(shared);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the package scan off the UI thread and shows the uninstall prompt only when the old
     * package was found.
     */
    public class UninstallTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            return uninstallOldApp();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                showLoginDailog(Constants.AlertType.UNINSTALL_OLD_APP, null);
            }
        }
    }

    /**
     * Asks the server for update data through app and api off the UI thread, then chooses between
     * the update dialog and the toasts.
     */
    public class UpdateTask extends AsyncTask<String, Void, Update> {
        Boolean isHome;

        public UpdateTask(Boolean isHome) {
            this.isHome = isHome;
        }

        @Override
        protected void onPreExecute() {
            // A manual check shows a blocking loading dialog; the quiet check skips it, and
            // dismissLoadingDialog is harmless then because it checks isShowing.
            if (!isHome) {
                showLoadingDialog();
            }
            super.onPreExecute();
        }

        @Override
        protected Update doInBackground(String... strings) {
            Update update = null;
            try {
                // Any failure leaves update null, which onPostExecute treats as a network error.
                update = app.updateApi(api);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return update;
        }

        @Override
        protected void onPostExecute(Update update) {
            dismissLoadingDialog();
            if (update != null) {
                // Only a strictly greater version code prompts an update. A failed request (null)
                // is reported to a manual check as a network error.
                if (update.getVersionCode() > ApplicationUtils.getApplicationVersionCode(context)) {
                    // For example, server code 12 against installed 11 shows the dialog, while 11
                    // against 11 gives the "up to date" toast on a manual check.
                    showUpdateDailog(update);

                } else {
                    if (!isHome) {
                        Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (!isHome) {
                    Toast.makeText(context, "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(update);
        }
    }

    public void showUpdateDailog(Update update) {
        // The stored context is cast to BaseActivity to reach its fragment manager, so it must be
        // one.
        ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("alertType", Constants.AlertType.UPDATE);
        bundle.putSerializable("updateInfo", update);
        updateDialog = ConfirmDialogFragment.newInstance(bundle);
        try {
            ft.add(updateDialog, "");
            // commitAllowingStateLoss lets the dialog be added even after the activity's state is
            // saved; any exception is only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            Lg.e(ex);
        }

    }

    public void showLoadingDialog() {
        // Created once and reused; it cannot be dismissed by the user, so dismissLoadingDialog
        // must run after every shown check.
        if (updateProgress == null) {
            updateProgress = new ProgressDialog(this);
            updateProgress.setCancelable(false);
            updateProgress.setMessage("更新数据中，请稍后");
        }

        updateProgress.show();
    }

    public void dismissLoadingDialog() {
        if (updateProgress != null && updateProgress.isShowing()) {
            updateProgress.dismiss();
        }
    }


    @Override
    public void onMenuClick() {
        new MenuPop(this, webView, mPager).showAtLocation(bottomBar, Gravity.BOTTOM, 0, bottomBar.getHeight());
    }

    @Override
    public void onBookMarkClick() {
        Intent i = new Intent(context, BookmarksHistoryActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    public void onBackClick() {
        // Same rule as the Back key on the browser page, but applied without checking which page
        // is shown.
        if (webView.canGoBack() && webView.getUrl().indexOf("file:///android_asset/404.html") == -1) {
            webView.goBack();

        } else {
            mPager.setCurrentItem(0);
        }
    }

    @Override
    public void onForwardClick() {
        // From the navigation page, forward returns to the browser page; on the browser page it
        // steps forward only when history allows.
        if (mPager.getCurrentItem() == 0) {
            mPager.setCurrentItem(1);
        } else {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
    }

    @Override
    public void onPageStarted(String url) {
        // Skipped entirely until the pager adapter has created the browser fragment.
        if (browserHomeFragment != null) {
            if (mPager.getCurrentItem() == 1) {
                homeAddress.setText(R.string.browser_loading);
                if (isLogin()) {
                    String encodedUrl = "";
                    try {
                        // If decoding or encoding fails, the lookup runs with an empty key.
                        encodedUrl = URLEncoder.encode(UrlUtils.decodeURL(url), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The history record is looked up by the encoded URL, the same form
                    // RecommandTask computes, and the bar is updated at once for the new page.
                    currentUrlHistory = UrlHistory.getUrlHistory(context, ((BrowserHomeActivity) context).getToken(), encodedUrl);
                    bottomBar.updateRecommandStatus(url, currentUrlHistory);
                }
            } else {
                // A load that starts on the navigation page switches to the browser page unless
                // the intent's type is "home".
                if (getIntent().getType() != null && getIntent().getType().equals("home")) {
                    mPager.setCurrentItem(0);
                } else {
                    mPager.setCurrentItem(1);
                }
            }
            // The progress bar may not exist yet if the fragment's view hasn't been built, hence
            // the check.
            if (browserHomeFragment.getmProgressBar() != null) {
                browserHomeFragment.getmProgressBar().setVisibility(View.VISIBLE);
            }
        }
        System.out.println("##########onPageStart");
    }

    @Override
    public void onPageFinished(String url) {
        // The title replaces the loading text only on the browser page; the bar and progress bar
        // update on either page.
        if (mPager.getCurrentItem() == 1) {

            homeAddress.setText(webView.getTitle());
        }
        if (browserHomeFragment.getmProgressBar() != null) {
            browserHomeFragment.getmProgressBar().setVisibility(View.GONE);
        }
        System.out.println("##########onFinished");
        bottomBar.updateUI(mPager, webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        mLocalBroadcastManager.unregisterReceiver(fullScreenReceiver);
    }

    @Override
    public void onRecommand(int reason) {
        // The bar is marked recommended before the request runs; RecommandTask's onPostExecute
        // then sets the state from the actual result.
        bottomBar.updateRecommandStatus(true);
        String originalUrl = webView.getUrl();
        if (originalUrl != null) {
            new RecommandTask(webView.getTitle(), originalUrl, reason).execute();
        }
    }

    /**
     * Returns the manager obtained in onCreate, so it is null before then.
     */
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }
}
