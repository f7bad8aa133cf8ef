/*
 * A custom LinearLayout that inflates a browser bottom toolbar of five image buttons (back,
 * forward, like, menu, bookmark) and forwards each click to the hosting Context, which it casts to
 * OnBottomBarClickListener. The host drives the buttons' state through updateUI, the two
 * updateRecommandStatus overloads and disable/enableRecommandBtn. All of these write to the same
 * like button, so whichever of them is called last decides its icon and enabled state.
 */
package cn.jalmetia.qianqu.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.UrlHistory;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;
import cn.jalmetia.qianqu.utils.Lg;

/**
 * 底部
 * */
@SuppressLint("ParserError")
public class BottomBar extends LinearLayout implements View.OnClickListener{
	private static final String TAG = "BottomBar";
	Context context;
	ImageView browse_back_btn, browse_forward_btn ;
	private ImageView browse_like_btn, browse_menu_btn, browse_bookmark_btn;
	LinearLayout likebarlayout;
	/**
	 * Set once in the constructor from the hosting Context; onClick sends every button press here.
	 */
	OnBottomBarClickListener mListener;
	private LayoutInflater inflater;
	private View view;
	/**
	 * Overwritten on each call to updateRecommandStatus(String, UrlHistory), including with null.
	 */
	private UrlHistory currentUrlHistory;
	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		try {
			// If the Context does not implement the interface, the ClassCastException is caught
			// and logged, and mListener stays null.
			mListener = (OnBottomBarClickListener) context;
		} catch (Exception e){
			Lg.e(TAG, "context must implements OnLikeBarClickListener");
		}
		inflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the layout's children directly to this bar, so
		// findViewById on the returned view finds the five buttons.
		view = inflater.inflate(R.layout.bottom_bar, this);
		browse_back_btn = (ImageView) view.findViewById(R.id.browse_back_btn);
		browse_forward_btn = (ImageView) view.findViewById(R.id.browse_forward_btn);
		browse_like_btn = (ImageView) view.findViewById(R.id.browse_like_btn);
		browse_menu_btn = (ImageView) view.findViewById(R.id.browse_menu_btn);
		browse_bookmark_btn = (ImageView) view.findViewById(R.id.browse_bookmark_btn);

		browse_back_btn.setOnClickListener(this);
		browse_forward_btn.setOnClickListener(this);
		browse_like_btn.setOnClickListener(this);
		browse_menu_btn.setOnClickListener(this);
		browse_bookmark_btn.setOnClickListener(this);
	}

	public interface OnBottomBarClickListener {
		public void onBackClick();
		public void onForwardClick();
		public void onLikeClick();
		public void onMenuClick();
		public void onBookMarkClick();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; a click from a view whose id is not listed here does nothing.
		switch(v.getId()){
			case R.id.browse_back_btn:	//后退
				mListener.onBackClick();
				break;
			case R.id.browse_forward_btn:	//前进
				mListener.onForwardClick();
				break;
			case R.id.browse_like_btn:	//喜欢
				mListener.onLikeClick();
				break;
			case R.id.browse_menu_btn:	//菜单
				mListener.onMenuClick();
				break;
			case R.id.browse_bookmark_btn:	//收藏
				mListener.onBookMarkClick();
				break;
		}
	}

	/**
	 * Pager item 0 gets fixed states: back off, forward on, like off and grey. Any other item
	 * enables back and like, and forward follows webView.canGoForward(). That branch leaves the
	 * like icon untouched, and webView is only read when the pager is not on item 0.
	 */
	public void updateUI(ViewPager page, CustomWebView webView){
		if (page.getCurrentItem() == 0) {
			browse_back_btn.setEnabled(false);
			browse_forward_btn.setEnabled(true);
			browse_like_btn.setEnabled(false);
			browse_like_btn.setImageResource(R.drawable.browser_like_gray);
		} else {
			browse_back_btn.setEnabled(true);
			browse_forward_btn.setEnabled(webView.canGoForward());
			browse_like_btn.setEnabled(true);
		}
	}
	/**
	 * With no history entry, the like button is greyed and disabled only on the fixed portal URL
	 * when the user is logged in; otherwise it is normal and enabled. With an entry, it is pressed
	 * and disabled if already recommended. Example: null history and an empty url give the normal
	 * icon, enabled.
	 */
	public void updateRecommandStatus(String url, UrlHistory currentUrlHistory){
		this.currentUrlHistory = currentUrlHistory;
		if(currentUrlHistory == null){
			// Short-circuit order means the BaseActivity cast and isLogin() run only when url is
			// non-empty and contains the fixed URL.
			if( !TextUtils.isEmpty(url) && url.indexOf("http://www.nav-portal.example/nav/index.html") >= 0 && ((BaseActivity)context).isLogin()){
				browse_like_btn.setImageResource(R.drawable.browser_like_gray);
				browse_like_btn.setEnabled(false);
			} else {
				browse_like_btn.setImageResource(R.drawable.browser_like_normal);
				browse_like_btn.setEnabled(true);
			}
		} else {
			if (currentUrlHistory.isRecommanded()) {
				browse_like_btn
						.setImageResource(R.drawable.browser_like_press);
				browse_like_btn.setEnabled(false);
			} else {
				browse_like_btn
						.setImageResource(R.drawable.browser_like_normal);
				browse_like_btn.setEnabled(true);
			}
		}
	}

	/**
	 * Changes only the icon; the enabled state has to be set separately with disableRecommandBtn
	 * or enableRecommandBtn.
	 */
	public void updateRecommandStatus(boolean isRecommand){
		if(isRecommand){
			browse_like_btn.setImageResource(R.drawable.browser_like_press);
		} else {
			browse_like_btn.setImageResource(R.drawable.browser_like_normal);
		}
	}

	public void disableRecommandBtn(){
		browse_like_btn.setEnabled(false);
	}
	public void enableRecommandBtn(){
		browse_like_btn.setEnabled(true);
	}
}
