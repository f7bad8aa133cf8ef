package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.CustomNav;
import cn.jalmetia.qianqu.services.SubscribeService;
import cn.jalmetia.qianqu.ui.activity.browser.BrowserHomeActivity;
import cn.jalmetia.qianqu.ui.activity.browser.EditBookmarkActivity;
import cn.jalmetia.qianqu.utils.Constants;

import com.google.zxing.CaptureActivity;

/**
 * One tile of the navigation home. The fixed rows are told apart by their code: "qr" opens the
 * scanner, "plus" adds a tile, and every other tile opens its URL in the browser page. Only stored
 * tiles (not the fixed rows) show the delete control in edit mode.
 */
public class ModuleView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	public static final String CODE_COMMON_URL = "common_url";
	public static final String CODE_QR = "qr";
	public static final String CODE_PLUS = "plus";

	private OnModuleClickListener mClickListener;
	private OnModuleLongClickListener mLongClickListener;
	private ImageView icon;
	private View delete;
	private TextView name;
	private CustomNav module;
	private boolean inEditMode = false;

	/**
	 * The fragment must implement both listener interfaces.
	 */
	public ModuleView(Fragment fragment, Context context, AttributeSet attrs) {
		super(context, attrs);
		mClickListener = (OnModuleClickListener) fragment;
		mLongClickListener = (OnModuleLongClickListener) fragment;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.view_module, this);
		icon = (ImageView) findViewById(R.id.module_icon);
		delete = findViewById(R.id.module_delete);
		name = (TextView) findViewById(R.id.module_name);
		setOnClickListener(this);
		setOnLongClickListener(this);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubscribeService.unSubscribe(getContext(), module);
			}
		});
	}

	public interface OnModuleClickListener {
		public void onModuleClick();
	}

	public interface OnModuleLongClickListener {
		public void onModuleLongClick();
	}

	public void setCustomModule(CustomNav module) {
		this.module = module;
		name.setText(module.getName());
		// The icon names a drawable; an unknown or empty name shows the default tile.
		int res = 0;
		if (!TextUtils.isEmpty(module.getIcon())) {
			res = getResources().getIdentifier(module.getIcon(), "drawable", R.class.getPackage().getName());
		}
		icon.setImageResource(res != 0 ? res : R.drawable.nav_module_default);
	}

	private boolean isStored() {
		String code = module.getCode();
		return !CODE_COMMON_URL.equals(code) && !CODE_QR.equals(code) && !CODE_PLUS.equals(code);
	}

	public void enterEditMode() {
		inEditMode = true;
		delete.setVisibility(isStored() ? View.VISIBLE : View.GONE);
	}

	public void enterNormalMode() {
		inEditMode = false;
		delete.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// In edit mode a tap only tells the fragment, which leaves edit mode.
		if (!inEditMode) {
			Intent intent;
			if (CODE_QR.equals(module.getCode())) {
				intent = new Intent(getContext(), CaptureActivity.class);
			} else if (CODE_PLUS.equals(module.getCode())) {
				intent = new Intent(getContext(), EditBookmarkActivity.class);
				intent.putExtra(Constants.INTENT_EDIT_FLAG, Constants.ADD_HOME);
				intent.putExtra(Constants.EXTRA_ID_BOOKMARK_ID, -1l);
				intent.putExtra(Constants.EXTRA_ID_BOOKMARK_TITLE, "");
				intent.putExtra(Constants.EXTRA_ID_BOOKMARK_URL, "");
			} else {
				// Reorder-to-front hands the URL to the running browser's onNewIntent, which shows
				// the browser page.
				intent = new Intent(getContext(), BrowserHomeActivity.class);
				intent.putExtra(Constants.Url.EXTRA_ID_URL, module.getUrl());
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			getContext().startActivity(intent);
		}
		mClickListener.onModuleClick();
	}

	@Override
	public boolean onLongClick(View v) {
		mLongClickListener.onModuleLongClick();
		return true;
	}
}
