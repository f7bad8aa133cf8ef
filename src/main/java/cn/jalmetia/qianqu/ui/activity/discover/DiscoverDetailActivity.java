/*
 * Shows one discover item in a WebView and drives its bottom bar. onCreate takes the discover, its
 * timeline and its author from the launching intent, then FetchDiscoverByIdTask fetches a fresh
 * copy by id. That copy is shown either as the bundled discover.html template with JavaScript
 * bridges attached, or as the discover's own URL. The WebViewClient greys out and disables the
 * buttons while a page loads; when it finishes, setLikeRecommandStatus reads the stored UrlHistory
 * for that URL to pick the like and recommend icons. Like runs LikeTask, recommend returns through
 * onActivityResult, and share opens SharePop and routes to a share screen or to OAuth and a bind
 * service. A local receiver, registered in onCreate and unregistered in onDestroy, refreshes the
 * button state on sign-in or logout.
 */
package cn.jalmetia.qianqu.ui.activity.discover;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.UrlHistory;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.ui.activity.UserRecommendActivity;
import cn.jalmetia.qianqu.ui.activity.UserShareActivity;
import cn.jalmetia.qianqu.ui.components.ExtendedWebView;
import cn.jalmetia.qianqu.ui.components.RecommandPop;
import cn.jalmetia.qianqu.ui.components.SharePop;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.DateUtil;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.UrlUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({"ParserError","ParserError"})
public class DiscoverDetailActivity extends BaseActivity implements View.OnClickListener,RecommandPop.OnRecommandClickListener,SharePop.OnShareClickListener, ConfirmDialogFragment.GotoBindLisener{
	protected static final String TAG = "DiscoverDetailActivity";
	private View 				urlArea;	
	private ImageView 			urlFavicon;
	private TextView 			urlTitle;
	private ProgressBar 		webviewProgress;
	// The only WebView on the screen; its chrome and navigation clients are installed at the end
	// of initView.
	private ExtendedWebView 	detailView;
	
	// Overlay that fades in while the share pop is open and is hidden again when the pop is
	// dismissed.
	private View              	detailCover;
	private View 				bottomArea;
	private TextView 			backBtn;
	private TextView 			likeBtn;
	private TextView 			recommandBtn;
	private TextView 			shareBtn;
	private RecommandPop 		recommandPop;
	private AlphaAnimation 		animPopIn;
	private AlphaAnimation 		animPopOut;
	private SharePop 			sharePop;
	private QianquApi 			api;
	private DisplayImageOptions options;
	private ImageLoader 		imageLoader;
	// Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	private UserSignInReceiver 	userLoginReceiver;
	private FrameLayout     	title;
    private VuserImgView    	userAvatar;
    private TextView      		userNick;
    private TextView      		reason;
    private TextView		  	time;
    private TextView			likeCount;
    // Starts as the copy passed in the intent and is replaced by the fetched copy in
    // FetchDiscoverByIdTask. It is also exposed to page script under the name "discover".
    private Discover      		currentDiscover;
    private User          		user;
    private TimeLine      		timeline;
    // Stored like/recommend state for the URL being shown, or null when nothing is stored. It is
    // replaced on every page finish and after a like, a recommend or a fetch.
    private UrlHistory    		currentUrlHistory;
    private View 				progressLayout;
    private View 				titleInfo;
    String                		avatar = "";
    // Static, so it is shared by every instance and reassigned in each onCreate.
    private static UMSocialService controller ;
    // Holds the platform last chosen in oauth; a type that matches neither option leaves the
    // previous value in place.
    private static SHARE_MEDIA bean = null;
    private WebChromeClient urlChromeClient;
	private WebViewClient urlJumpClient;
	// Set only when the fetched discover has status 2; attachJsInterfaces does nothing while it is
	// null.
	private DevicePx devicePx;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_detail);
		controller = UMServiceFactory.getUMSocialService("", RequestType.SOCIAL);
		// The Sina SSO handler is registered here so onActivityResult can later hand the SSO
		// result back to it.
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		api = getApplicationContext().getApi();
		imageLoader = ImageLoader.getInstance();
        // Rounded corners of radius 6, head_default shown both while loading and for empty URIs,
        // with caching in memory and on disc.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.head_default)
        .displayer(new RoundedBitmapDisplayer(6))
        .showImageForEmptyUri(R.drawable.head_default).resetViewBeforeLoading()
        .cacheInMemory().cacheOnDisc().build();
        
        // Fade in and out over 200 ms each, used on detailCover around the share pop.
        animPopIn = new  AlphaAnimation (0 ,1 );
		animPopIn.setDuration(200);
		animPopOut = new  AlphaAnimation (1 ,0 );
		animPopOut.setDuration(200);
		
		// Listens on the local broadcast manager only. Sign-in and logout refresh the button
		// icons, and already-bind shows a toast.
		userLoginReceiver = new UserSignInReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.jalmetia.qianqu.action.user_sign_in");
		filter.addAction("cn.jalmetia.qianqu.action.user_logout");
		filter.addAction("cn.jalmetia.qianqu.action.user_already_bind");
		this.mLocalBroadcastManager.registerReceiver(userLoginReceiver, filter);
		
		// The "discover" extra takes priority, and its timeline supplies the author. Otherwise the
		// "timeLine" extra supplies both the author and the discover.
		if (getIntent().getSerializableExtra("discover")!=null) {
			currentDiscover = (Discover) getIntent().getSerializableExtra("discover");
			timeline = currentDiscover.getTimeline();
			user = timeline.getUser();
		} else if (getIntent().getSerializableExtra("timeLine")!=null) {
			timeline = (TimeLine)getIntent().getSerializableExtra("timeLine");
			user = timeline.getUser();
			currentDiscover = timeline.getDiscover();
		}else{
			// Neither extra is present, so the activity closes before initView and the fetch run.
			// The receiver is already registered at this point, so onDestroy's unregister still
			// has a matching registration.
			finish();
			return;
		}
		initView();
		// The fetch runs once per creation and takes no parameters; it reads currentDiscover's id
		// itself.
		task = new FetchDiscoverByIdTask().execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs even when onCreate finished early, because registration happens before the extras
		// check.
		this.mLocalBroadcastManager.unregisterReceiver(userLoginReceiver);
	}



	// Needs user, timeline and currentDiscover to be non-null, which onCreate guarantees before
	// calling it.
	private void initView(){
        progressLayout = findViewById(R.id.pendingView);
		titleInfo = findViewById(R.id.title_info);
		urlArea = findViewById(R.id.url_area);
		urlTitle = (TextView) findViewById(R.id.url_title);
		urlFavicon = (ImageView) findViewById(R.id.url_favicon);
		title = (FrameLayout) findViewById(R.id.title_area);
        userAvatar = (VuserImgView) findViewById(R.id.user_avatar);
        userNick = (TextView) findViewById(R.id.user_nick);
        userNick.setText(user.getNick());
        reason = (TextView) findViewById(R.id.reason);
        reason.setText(this.timeline.getReasonTextIntitle());
        time = (TextView) findViewById(R.id.time);
        time.setText(DateUtil.friendlyTime(this.timeline.getCreatedAt()));
        likeCount = (TextView) findViewById(R.id.discover_like_count);
        // The number shown is forwards plus weibo shares; for example, 3 forwards and 2 shares
        // display "5".
        likeCount.setText(String.valueOf(currentDiscover.getForwardCount()+currentDiscover.getWeiboShareCounts()));
		webviewProgress = (ProgressBar) findViewById(R.id.webviewProgress);
		detailView = (ExtendedWebView) findViewById(R.id.discover_detail_webview);
		bottomArea = findViewById(R.id.bottom_area);
		detailCover = findViewById(R.id.detail_cover);
		backBtn = (TextView)findViewById(R.id.backBtn);
		likeBtn = (TextView)findViewById(R.id.likeBtn);
		recommandBtn = (TextView)findViewById(R.id.recommandBtn);
		shareBtn = (TextView)findViewById(R.id.shareBtn);
		
		userAvatar.setUser(user);
		title.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		likeBtn.setOnClickListener(this);
		recommandBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		likeCount.setOnClickListener(this);
		
		// Keeps the URL bar's title, favicon and progress bar in step with whatever page the
		// WebView is loading.
		urlChromeClient = new WebChromeClient(){
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Lg.d(message + " -- From line "+ lineNumber + " of " + sourceID);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				urlTitle.setText(title);
			}
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
				Lg.i("icon is null ? : "+(icon==null));
				urlFavicon.setImageBitmap(icon);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webviewProgress.setProgress(newProgress);
				// The bar hides itself at 100; onPageFinished also sets it to GONE in case that
				// value never arrives.
				if(newProgress == 100){
					webviewProgress.setVisibility(View.INVISIBLE);
				}
			}
		};
		urlJumpClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webviewProgress.setVisibility(View.VISIBLE);
				// Any navigation away from the template removes the bridges before the new page
				// loads. Returning false lets the WebView load the URL itself.
				if (!"file:///android_asset/discover.html".equals(url)) {
					detachJsInterfaces();
				}
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
		    	Lg.i(" on pagefinished url : " + url);
		    	Lg.i(" on pagefinished url : " + view.getUrl());
		    	webviewProgress.setVisibility(View.GONE);
				likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_selector, 0, 0);
				recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_selector, 0, 0);
				shareBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_share_selector, 0, 0);
				
				likeBtn.setClickable(true);
				recommandBtn.setClickable(true);
				shareBtn.setClickable(true);
				setLikeRecommandStatus(url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if ("file:///android_asset/discover.html".equals(url)) {
					attachJsInterfaces();
				} else {
					detachJsInterfaces();
				}
				webviewProgress.setVisibility(View.VISIBLE);
				likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_pray, 0, 0);
				recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_pray, 0, 0);
				shareBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_share_pray, 0, 0);
				likeBtn.setClickable(false);
				recommandBtn.setClickable(false);
				shareBtn.setClickable(false);
				// Pages with no favicon show the history icon in the URL bar.
				if(favicon == null){
					urlFavicon.setImageResource(R.drawable.history);
				}else{
					urlFavicon.setImageBitmap(favicon);
				}
			}
		};
		detailView.setWebViewClient(urlJumpClient);
		detailView.setWebChromeClient(urlChromeClient);
	}

	// Does nothing until both devicePx and currentDiscover exist. It turns JavaScript on and
	// registers the names "dp", "discover" and "handler" that the template's script calls.
	private void attachJsInterfaces() {
		if (devicePx == null || currentDiscover == null) {
			return;
		}
		detailView.getSettings().setJavaScriptEnabled(true);
		detailView.addJavascriptInterface(devicePx, "dp");
		detailView.addJavascriptInterface(currentDiscover, "discover");
		detailView.addJavascriptInterface(new JsClickHandler(), "handler");
	}

	private void detachJsInterfaces() {
		// removeJavascriptInterface exists only from API 11. Below that, the bridges stay attached
		// once added, so other pages load with JavaScript off and can't reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			detailView.removeJavascriptInterface("dp");
			detailView.removeJavascriptInterface("discover");
			detailView.removeJavascriptInterface("handler");
		} else if (devicePx != null) {
			detailView.getSettings().setJavaScriptEnabled(false);
		}
	}
	/**
	 * <p>show the like and recommand btn's ui effect according to the url
	 * <p>and get the detail discover's currentUrlHistory
	 * @param url
	 * 		the url
	 */
	protected void setLikeRecommandStatus(String url) {
		// When the URL is neither the template nor the same page as the discover's URL (as judged
		// by UrlUtils.compareUrl), the URL bar is shown. Otherwise the author info is shown and
		// the lookup uses the discover's own URL.
		if (!url.equals("file:///android_asset/discover.html") && !UrlUtils.compareUrl(url, currentDiscover.getUrl())) {
			urlArea.setVisibility(View.VISIBLE);
			titleInfo.setVisibility(View.GONE);
		}else{
			url = currentDiscover.getUrl();
			urlArea.setVisibility(View.GONE);
			titleInfo.setVisibility(View.VISIBLE);
		}
		// Decoding then re-encoding as UTF-8 gives one key form whether the URL arrived encoded or
		// not. If either step throws, the error is logged and the lookup proceeds with encodedUrl
		// at its initial value.
		String encodedUrl = "";
		try {
			encodedUrl = URLEncoder.encode(UrlUtils.decodeURL(url),"utf-8");
		} catch (Exception e) {
			Lg.e(e);
		}
		// Keyed by the user's token and the encoded URL. A null result means no stored record, so
		// both icons show the normal state.
		currentUrlHistory = UrlHistory.getUrlHistory(this, getToken(), encodedUrl);
		if (currentUrlHistory == null) {
			likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_normal, 0, 0);
			recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_normal, 0, 0);
		}else{
			if (currentUrlHistory.isLiked()) {
				likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_selected, 0, 0);
			}else{
				likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_normal, 0, 0);
			}
			if (currentUrlHistory.isRecommanded()) {
				recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_selected, 0, 0);
			}else{
				recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_normal, 0, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_area:
			// The title area opens the author's discover list; nothing happens when there is no
			// author.
			if (user != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intent = new Intent();
				intent.setClass(this, UserDiscoversActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		// The like count opens the recommend and comment list for this discover.
		case R.id.discover_like_count: //forwards
			intent = new Intent();
			intent.setClass(this, RecommendAndCommentsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("discover", currentDiscover);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.backBtn:
			finish();
			break;
		case R.id.likeBtn:
			// There is no login check here; LikeTask handles the logged-out case by recording the
			// like locally.
			new LikeTask().execute();
			break;
		case R.id.recommandBtn:
			if (isLogin()) {
				// An already recommended page only gets a toast and does not open the recommend
				// screen.
				if (currentUrlHistory!=null && currentUrlHistory.isRecommanded()) {
					Toast.makeText(this, "亲，你已经推荐过啦！", Toast.LENGTH_SHORT).show();
				}else {
					// getUrl is the page shown right now. The recommend screen opens only when
					// both this URL and the discover's URL are present.
					String originalUrl = detailView.getUrl();
					if (currentDiscover.getUrl()!=null && !currentDiscover.getUrl().equals("") && originalUrl!=null) {
						intent = new Intent(context,UserRecommendActivity.class);
						Bundle bundle2 = new Bundle();
						// On the template or the discover's own page the whole discover is sent.
						// On any other page only the browsed URL is sent, so that page is what
						// gets recommended.
						if (originalUrl.equals("file:///android_asset/discover.html") 
								|| UrlUtils.compareUrl(originalUrl,currentDiscover.getUrl()))
						{
							bundle2.putSerializable("currentDiscover", currentDiscover);
						}else{
							bundle2.putString("originalUrl", originalUrl);
						}
						bundle2.putString("title", detailView.getTitle());
						intent.putExtras(bundle2);
						// The outcome arrives in onActivityResult, where RECOMMEND_SUCCESS carries
						// the updated discover.
						startActivityForResult(intent, Constants.RequestCode.RECOMMEND);
					}else{
						// Without the needed URLs, a network toast is shown and the button is
						// restored to its usable normal state.
						Toast.makeText(context, "网络异常 稍后重试", Toast.LENGTH_SHORT).show();
						recommandBtn.setClickable(true);
						recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_normal, 0, 0);
					}
				}
			} else {
				// Recommending requires login, so a logged-out user gets the login dialog instead.
				this.showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.LOGIN_FROM_DISCOVER_DETAIL, Constants.LoginDialogMsgType.LOGIN_FROM_DISCOVER_DETAIL_RECOMMAND);
			}
			break;
		case R.id.shareBtn:
			shareBtn.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.detail_bar_share_selected, 0, 0);
			// The pop is built once and reused. Its dismiss listener restores the share icon and
			// hides the cover.
			if (sharePop==null) {
				sharePop = new SharePop(this);
				sharePop.setOnShareClickListener(this);
				sharePop.setOnDismissListener(new PopupWindow.OnDismissListener(){
					@Override
					public void onDismiss() {
						shareBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_share_normal, 0, 0);
						detailCover.startAnimation(animPopOut);
						detailCover.setVisibility(View.GONE);
					}});
			}
			// Shown at the bottom of the screen, with a y offset equal to bottomArea's height.
			sharePop.showAtLocation(bottomArea, Gravity.BOTTOM, 0, bottomArea.getHeight());
			detailCover.setVisibility(View.VISIBLE);
			detailCover.startAnimation(animPopIn);

			// A screenshot of the page as currently drawn is saved every time the share pop opens,
			// before any share option is chosen.
			saveWebViewScreenshot();
			break;
		}
	}
	
	/**
	 * 
	 * <p>save the screen shot to the weibo.jpg
	 */
	public void saveWebViewScreenshot() {
		// capturePicture covers the whole page content, not just the visible part, so the bitmap
		// is as large as the page. At RGB_565 (2 bytes per pixel), a 1080x5000 page needs
		// 1080*5000*2 = 10,800,000 bytes.
		Picture picture = detailView.capturePicture();
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
					Bitmap.Config.RGB_565);
		} catch (Exception e) {
			Lg.e(e);
		} catch (OutOfMemoryError e) {
			Lg.e(e);
		}
		// A page with no size yet, or too large for memory, gives no screenshot.
		if (bmp == null) {
			return;
		}
		Canvas canvas = new Canvas(bmp);
		picture.draw(canvas);
		// Written as JPEG at quality 40.
		compressAndSaveBitmapToSDCard(bmp, "weibo.jpg", 40);
	}

	/**
	 * 
	 * @param rawBitmap  the raw bitmap 
	 * @param fileName  the save file name
	 * @param quality  the compress quality
	 */
	private void compressAndSaveBitmapToSDCard(Bitmap rawBitmap, String fileName, int quality) {
		// 1.create file with file_path
		String saveFilePaht = Environment.getExternalStorageDirectory().getPath() + File.separator + "jalmetia" + File.separator + fileName;
		// With external storage at /sdcard this gives /sdcard/jalmetia/weibo.jpg. createNewFile does
		// not create parent folders, so jalmetia is made first.
		File saveFile = new File(saveFilePaht);
		
		try {
			// 2.save picture
			saveFile.getParentFile().mkdirs();
			// createNewFile returns false when the file already exists; the stream opened next
			// then truncates and overwrites it.
			saveFile.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
			if (fileOutputStream != null) {
				rawBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			// 3.recycle the bitmap
			rawBitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Toggles the favorite state of the shown URL. onPreExecute flips the icon at once and reads
	// the WebView, doInBackground calls the API or builds a local result, and onPostExecute stores
	// the result as the new currentUrlHistory.
	class LikeTask extends AsyncTask<Integer, Void, Discover>{
		/**
		 * Set only when a logged-in API call throws.
		 */
		private Constants.Error responseError;
		private int discoverId;
		private String originalUrl;
		private String decodedUrl;
		private String encodedUrl;
		private String title;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The icon is updated before the request, to the opposite of the stored state, with a
			// toast. With no stored history it shows selected and no toast.
			if (currentUrlHistory != null) {
				if (currentUrlHistory.isLiked()) {
					likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_normal, 0, 0);
					toast(R.drawable.detail_bar_collect_pray,"取消收藏");
				}else{
					likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_selected, 0, 0);
					toast(R.drawable.detail_bar_collect_selected,"添加收藏");
				}
			}else{
				likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_collect_selected, 0, 0);
			}
			originalUrl = detailView.getUrl();
			// Read here: the WebView may only be used on the UI thread.
			title = detailView.getTitle();
			// The template's asset URL is swapped for the discover's URL, so the favorite points
			// at the article rather than the asset page.
			if (originalUrl!=null && originalUrl.equals("file:///android_asset/discover.html")) {
				originalUrl = currentDiscover.getUrl();
			}
			decodedUrl = null;
			encodedUrl = null;
			try {
				// The same decode-then-encode step as setLikeRecommandStatus, so a locally stored
				// like uses the same key that the later lookup uses.
				decodedUrl = UrlUtils.decodeURL(originalUrl);
				encodedUrl = URLEncoder.encode(decodedUrl,"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			likeBtn.setClickable(false);
		}
		@Override
		protected Discover doInBackground(Integer ...params) {
			Discover responseDiscover  = null;
			// When logged in, an existing history is toggled by its discover id; without one, a
			// new favorite is created from the page title and URL.
			if (isLogin()) {
				try {
					if (currentUrlHistory!=null) {
						if (currentUrlHistory.isLiked()) {
							responseDiscover = api.discoverOperations().removeFavorite(currentUrlHistory.getDiscoverId());
						}else{
							responseDiscover = api.discoverOperations().addFavorite(currentUrlHistory.getDiscoverId());
						}
					}else{
						responseDiscover = api.discoverOperations().addFavorite(title,originalUrl);
					}
				} catch (Exception e) {
					Lg.e(e);
					responseError = Constants.Error.COMMON_ERROR;
				}
			}else{					
				// When logged out there is no network call. A local Discover carries the encoded
				// URL and the toggled flag; for example, a stored liked=true produces liked=false.
				responseDiscover = new Discover();
				responseDiscover.setUrl(encodedUrl);
				
				if (currentUrlHistory!=null) {
					if (currentUrlHistory.isLiked()) {
						responseDiscover.setLiked(false);
					}else{
						responseDiscover.setLiked(true);
					}
				}else{
					responseDiscover.setLiked(true);
				}
			}
			return responseDiscover;
		}
		
		@Override
		protected void onPostExecute(Discover result) {
			super.onPostExecute(result);
			// responseError is set only when a logged-in request throws. On error the icon shows the
			// stored state again.
			if (responseError == null) {
				// 存储收藏信息
				if (result!=null) {
					// The stored record becomes currentUrlHistory, so the next tap toggles from
					// the new state. A null result stores nothing.
					currentUrlHistory = UrlHistory.insertOrUpdate(context, getToken(), result);
				}
				likeBtn.setClickable(true);
			}else{				
				Toast.makeText(context, "网络异常，收藏失败！", Toast.LENGTH_SHORT).show();
				likeBtn.setClickable(true);
				likeBtn.setCompoundDrawablesWithIntrinsicBounds(0, currentUrlHistory != null && currentUrlHistory.isLiked() ? R.drawable.detail_bar_collect_selected : R.drawable.detail_bar_collect_normal, 0, 0);
			}
		}
	}
	
	// Fetches the full discover by id while progressLayout is shown, then decides which page the
	// WebView loads.
	class FetchDiscoverByIdTask extends AsyncTask<String, Void, Discover>{
		private static final String TAG = "FetchDiscoverByIdTask";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Discover doInBackground(String... params) {
			Discover response = null;
			try {
				// Any exception leaves response null. onPostExecute then hides the progress view
				// and loads nothing.
				response = api.discoverOperations().getDiscover(currentDiscover.getId());
			} catch (Exception e) {
				Lg.e(e);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(Discover response) {
			super.onPostExecute(response);
			progressLayout.setVisibility(View.GONE);
			
			if (response!=null) {
				currentDiscover = response;
				if (isLogin()) {					
					// The fetched state is stored locally only for a logged-in user.
					currentUrlHistory = UrlHistory.insertOrUpdate(context, getToken(), currentDiscover);
				}
				// Screen width in pixels is handed to the template through the "dp" bridge. Height
				// is not set here, so getHeight returns 0.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				DevicePx dp = new DevicePx();
				dp.setWidth(dm.widthPixels);
				// Status 2 renders the template with bridges attached before loading. Any other
				// status loads the discover's URL directly, with no bridges.
				if (currentDiscover.getStatus() == 2) {
					devicePx = dp;
					attachJsInterfaces();
					detailView.loadUrl("file:///android_asset/discover.html");
				}else{					
					detailView.loadUrl(currentDiscover.getUrl());
				}
			}
		}
	}
	
	// Only the getters carry @JavascriptInterface. From API 17, only annotated methods can be
	// called from page script, so the setters stay Java-only.
	class DevicePx{
		private int width;
		private int height;
		@JavascriptInterface
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		@JavascriptInterface
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		
	}
	// Plain holder of one recommendation row: id, avatar, nick, reason code, friendly time and
	// reason text.
	class RecommandItem{
		private int id;
		private String avatar;
		private String nick;
		private int reason;
		private String friendlyTime;
		private String reasonText;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
		public int getReason() {
			return reason;
		}
		public void setReason(int reason) {
			this.reason = reason;
		}
		public String getFriendlyTime() {
			return friendlyTime;
		}
		public void setFriendlyTime(String friendlyTime) {
			this.friendlyTime = friendlyTime;
		}
		public String getReasonText() {
			return reasonText;
		}
		public void setReasonText(String reasonText) {
			this.reasonText = reasonText;
		}
	}

	// Page script calls these methods on a WebView background thread. The Handler is created with
	// the instance in attachJsInterfaces on the UI thread, so the posted work starts activities on
	// the main thread.
	final class JsClickHandler
    {
        private Handler mHandler = new Handler();
        @JavascriptInterface
        public void clickOnTag(final int index) {
            mHandler.post(new Runnable() {
                public void run() {
					if (currentDiscover != null) {
						// index must be a valid position in the discover's tag list as the page
						// script numbers it.
						Tag tag = currentDiscover.getTags().get(index);
                		Bundle bundle = new Bundle();
                		bundle.putSerializable("tag", tag);
                		Intent intent = new Intent();
                		intent.setClass(DiscoverDetailActivity.this, TagDiscoversActivity.class);
                		intent.putExtras(bundle);
                		startActivity(intent);
					}
                }
            });
        }
        @JavascriptInterface
        public void clickOnUser(final int timelineId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	if (currentDiscover!=null) {
                		User user = null;
                		List<TimeLine> timelines = currentDiscover.getTimelines();
						// Every timeline is checked, so when ids repeat the last match wins. With
						// no match, nothing is opened.
						for (TimeLine timeLine : timelines) {
							if (timeLine.getId() == timelineId) {
								user = timeLine.getUser();
							}
						}
						if (user !=null) {
                    		Bundle bundle = new Bundle();
                    		bundle.putSerializable("user", user);
                    		Intent intent = new Intent();
                    		intent.setClass(DiscoverDetailActivity.this, UserDiscoversActivity.class);
                    		intent.putExtras(bundle);
                    		startActivity(intent);
                    	}
					}
                }
            });
        }
    }
	
	// On sign-in or logout it re-reads the stored state for the current page, so the icons reflect
	// the new user's token.
	class UserSignInReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_sign_in") 
					||intent.getAction().equals("cn.jalmetia.qianqu.action.user_logout")) {
				String decodedUrl = "";
				try {
					// If decoding throws, decodedUrl stays "" and is still passed on.
					// setLikeRecommandStatus then shows the URL bar and performs its lookup from
					// that value.
					decodedUrl = UrlUtils.decodeURL(detailView.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
				setLikeRecommandStatus(decodedUrl);
			}
			if (intent.getAction().equals("cn.jalmetia.qianqu.action.user_already_bind")) {
				Toast.makeText(context, "已绑定其他账户，不能再绑定新帐户。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onRecommand(int reason) {
	}

	@Override
	public void onShare(Constants.ShareType type) {
		switch (type) {
		case SINA:
			if (isLogin()) {
				final UserBind sinaBind = UserBind.findUserBindByTokenAndSource(this, getToken(), Constants.PLATFORM.SINA.toString());
				if (sinaBind == null) {
					 oauth("sina");
				}else{
					Intent intent = new Intent();
					intent.putExtra("source", Constants.PLATFORM.SINA.toString());
					intent.putExtra("url", currentDiscover.getUrl());
					intent.putExtra("user", user.getNick());
					intent.putExtra("title", currentDiscover.getTitle());
					intent.setClass(context, UserShareActivity.class);
					context.startActivity(intent);
				}
			} else {
				this.showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.BIND_FROM_DISCOVER_DETAIL, Constants.LoginDialogMsgType.LOGIN_FROM_DISCOVER_DETAIL_SHARE);
			}
			break;
		case TENCENT:
			if (isLogin()) {
				final UserBind tencentBind = UserBind.findUserBindByTokenAndSource(this, getToken(), Constants.PLATFORM.TENCENT.toString());
				if (tencentBind == null) {
					 oauth("qq");
				}else{
					Intent intent = new Intent();
					intent.putExtra("source", Constants.PLATFORM.TENCENT.toString());
					intent.putExtra("url", currentDiscover.getUrl());
					intent.putExtra("title", currentDiscover.getTitle());
					intent.putExtra("user", user.getNick());
					intent.setClass(context, UserShareActivity.class);
					context.startActivity(intent);
				}
			} else {
				this.showLoginDailog(Constants.AlertType.LOGIN, Constants.RequestCode.LOGIN_FROM_DISCOVER_DETAIL, Constants.LoginDialogMsgType.LOGIN_FROM_DISCOVER_DETAIL_SHARE);
			}
			break;
		case OTHER:
			// The share title is the discover title with a suffix, and the body is the summary
			// followed by the URL on a new line.
			String title = currentDiscover.getTitle()+"-千趣推荐";
			String content = currentDiscover.getSummary()+"\n"+currentDiscover.getUrl();
			ApplicationUtils.shareApp(this, title, content);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Any result of the recommend screen (RECOMMEND) other than RECOMMEND_SUCCESS re-enables the
		// recommend button in its normal state.
		if (resultCode == Constants.ResponseCode.RECOMMEND_SUCCESS) {
			// The recommend screen returns the updated discover in its extras; storing it makes
			// later taps see it as recommended.
			Discover discover = (Discover) data.getExtras().getSerializable("discover");
			currentUrlHistory = UrlHistory.insertOrUpdate(context, getToken(), discover);
			recommandBtn.setClickable(true);
			recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_selected, 0, 0);
		}else if (requestCode == Constants.RequestCode.RECOMMEND) {
			recommandBtn.setClickable(true);
			recommandBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bar_recommand_normal, 0, 0);
		}
	    UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler() ;
	     // Only this request code is forwarded to the SSO handler registered in onCreate.
	     if(ssoHandler != null && requestCode == 64132){
	     	ssoHandler.authorizeCallBack(requestCode, resultCode, data) ;
	     }
		 super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * goto the bind act
	 */
	@Override
	public void gotoBInd(int requestCode) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putSerializable("type", Constants.PREFRENCE_ACTIVITY_TYPE.ACCOUNT);
		intent.putExtras(bundle);
		intent.setClass(context, SubPrefrenceActivity.class);
		startActivity(intent);
	}
	
	// Builds a centred toast with the icon above white 15sp text, padded 20 px on the sides and 15
	// px top and bottom, on the toast background drawable.
	private void toast(int res,String tips) {
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.toast);

        TextView iconView = new TextView(this);
        iconView.setText(tips);
        iconView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        iconView.setGravity(Gravity.CENTER);
        iconView.setPadding(20, 15, 20, 15);
        iconView.setTextSize(15);
        iconView.setTextColor(Color.rgb(255, 255, 255));

        linearLayout.addView(iconView);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
	
	/**
	 * 
	 * @param type "qq" for tencent ,"sina" for sina 
	 */
	public void oauth(String type){
		if (type!=null) {
			if (type.equals("qq")) {
				bean = SHARE_MEDIA.TENCENT;
			}else if(type.equals("sina")){
				bean = SHARE_MEDIA.SINA;
			}
		}
		//使用授权验证时候的uid
		if (bean!=null) {
			controller.doOauthVerify(context, bean, new SocializeListeners.UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
				}
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
						// Passes the static bean, which is the platform chosen at the start of
						// this call.
						getAccesstoken(bean);
					} else {
						Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}
			});
		}
	}
	
	/**
	 * 获取到授权信息
	 * @param bean the platform
	 */
	public void getAccesstoken(SHARE_MEDIA bean){
		controller.getPlatformInfo(context, bean, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if(status == 200 && info != null){
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					// only the keys are logged, the values hold access tokens
					for(String key : keys){
						sb.append(key+"\r\n");
					}
					Lg.i(sb.toString());
					Bundle bundle = new Bundle();
					// The source is the enum constant's name, for example "SINA" or "TENCENT".
					bundle.putString("source", bean.name());
					bundle.putString("uid", String.valueOf(info.get("uid")));
					bundle.putString("access_token", (String)info.get("access_token"));
					bundle.putString("access_token_secret", (String)info.get("access_token_secret"));
					bundle.putString("openId", (String)info.get("openid"));
					bundle.putString("token", ((BaseActivity)context).getToken());
					ServiceHelper.getInstance(context).startService("cn.jalmetia.qianqu.action.user_bind", bundle);
				}else{
					Toast.makeText(context, "发生错误："+status, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
