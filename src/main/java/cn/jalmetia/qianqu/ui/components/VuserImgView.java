/*
 * Avatar ImageView. setUser loads the user's avatar path, prefixed with Constants.IMG_PREFIX,
 * through the shared ImageLoader, or shows the default head.
 */
package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.utils.Constants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户头像：通过 ImageLoader 从 Constants.IMG_PREFIX 加载，没有用户时显示默认头像。
 */
public class VuserImgView extends ImageView {
	/**
	 * Built by the first view and shared by every instance; the default head is used both as the
	 * stub and for empty URIs, and images are cached in memory and on disk.
	 */
	private static DisplayImageOptions options;

	public VuserImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.head_default)
					.showImageForEmptyUri(R.drawable.head_default)
					.cacheInMemory().cacheOnDisc().build();
		}
	}

	public void setUser(User user) {
		// A null user or a null avatar skips the loader and sets the default head directly.
		if (user == null || user.getAvatar() == null) {
			setImageResource(R.drawable.head_default);
		} else {
			ImageLoader.getInstance().displayImage(Constants.IMG_PREFIX + user.getAvatar(), this, options);
		}
	}
}
