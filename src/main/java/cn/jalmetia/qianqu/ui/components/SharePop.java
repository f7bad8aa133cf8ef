/*
 * Popup with three share targets. A click on any button, cancel included, closes the popup and
 * maps the button id to a Constants.ShareType for the listener.
 */
package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.utils.Constants;

/**
 * 分享弹出框：新浪微博、腾讯微博、其他（系统分享）。
 */
public class SharePop extends PopupWindow implements View.OnClickListener {
	private OnShareClickListener onShareClickListener;

	public interface OnShareClickListener {
		void onShare(Constants.ShareType type);
	}

	public SharePop(Context context) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.share_pop, null);
		v.findViewById(R.id.share_sina).setOnClickListener(this);
		v.findViewById(R.id.share_tencent).setOnClickListener(this);
		v.findViewById(R.id.share_other).setOnClickListener(this);
		v.findViewById(R.id.share_cancel).setOnClickListener(this);
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The transparent background, together with the focusable and outside-touchable settings,
		// lets a tap outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.menushow);
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		this.onShareClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before the listener runs, so cancel, or any click when no
		// listener is set, only closes it.
		dismiss();
		if (onShareClickListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.share_sina:
			onShareClickListener.onShare(Constants.ShareType.SINA);
			break;
		case R.id.share_tencent:
			onShareClickListener.onShare(Constants.ShareType.TENCENT);
			break;
		case R.id.share_other:
			onShareClickListener.onShare(Constants.ShareType.OTHER);
			break;
		// Cancel lands here, so it only closes the popup.
		default:
			break;
		}
	}
}
