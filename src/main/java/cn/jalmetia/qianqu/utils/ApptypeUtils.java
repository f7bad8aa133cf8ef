/*
 * Switches behaviour between two app variants through the static flag Constants.QIANQU_APPTYPE.
 * initAppType sets the flag from the application's type, and every other method reads it to pick a
 * layout, a start screen, an update request, a download manager or intent flags. Until initAppType
 * runs, the flag keeps its default of true, so callers should run it first. Several methods cast
 * the held context to a specific activity, so each must be called from the matching host activity
 * or it throws ClassCastException.
 */
package cn.jalmetia.qianqu.utils;

import android.content.Context;
import android.content.Intent;

import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.Update;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.QianquGuideActivity;
import cn.jalmetia.qianqu.ui.activity.WelcomeActivity;
import cn.jalmetia.qianqu.ui.activity.YilianGuideActivity;
import cn.jalmetia.qianqu.ui.activity.browser.BrowserHomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;

import java.util.ArrayList;

public class ApptypeUtils {

	/**
	 * Must be an activity, not the application context, because the methods below cast it to
	 * WelcomeActivity, DiscoverHomeActivity or BrowserHomeActivity.
	 */
	private Context context;

	public ApptypeUtils(Context context) {
		this.context = context;
	}


	/**
	 * For any app type other than QIANQU or BROWSER, the flag is left unchanged.
	 */
	public void initAppType() {
		if (Constants.APP_TYPE.QIANQU == ((QianquApplication) context.getApplicationContext()).getAppType()) {
			Constants.QIANQU_APPTYPE = true;
		} else if (Constants.APP_TYPE.BROWSER == ((QianquApplication) context.getApplicationContext()).getAppType()) {
			Constants.QIANQU_APPTYPE = false;
		}
	}

	public void initWelcomeLayout() {
		if (Constants.QIANQU_APPTYPE) {
			((WelcomeActivity) context).setContentView(R.layout.welcome);
		} else {
			((WelcomeActivity) context).setContentView(R.layout.welcome_yilian);
		}
	}


	/**
	 * Returns "1" for the QIANQU variant and "0" for the browser variant.
	 */
	public String getType() {
		return Constants.QIANQU_APPTYPE ? "1" : "0";
	}

	public void gotoGuide() {
		Intent intent = new Intent();
		// getFirstUse reads true until PrefHelper.setFirstUse stores false, so the guide screens
		// show until then.
		if (PrefHelper.getFirstUse(context)) {
			if (Constants.QIANQU_APPTYPE) {
				intent.setClass(context, QianquGuideActivity.class);
			} else {
				intent.setClass(context, YilianGuideActivity.class);
			}
		} else {
			if (Constants.QIANQU_APPTYPE) {
				intent.setClass(context, DiscoverHomeActivity.class);
			} else {
				intent.setClass(context, BrowserHomeActivity.class);
				// Only the browser home screen gets the start URL, under the "content" extra key,
				// and the type "home".
				intent.putExtra(Constants.Url.EXTRA_ID_URL, Constants.Url.NAV_URL);
				intent.setType("home");
			}
		}
		context.startActivity(intent);
	}

	public void qianquUpdate() {
		// This is a no-op in the browser variant; in the QIANQU variant the context must be a
		// DiscoverHomeActivity.
		if (Constants.QIANQU_APPTYPE) {
			((DiscoverHomeActivity) context).update(true);
		}
	}


	public void yilianUpdate() {
		if (!Constants.QIANQU_APPTYPE) {
			((BrowserHomeActivity) context).update(true);
		}
	}

	public Update updateApi(QianquApi api) {
		return Constants.QIANQU_APPTYPE ? api.userOperations().qianquRquestUpdate() : api.userOperations()
				.yilianRquestUpdate();
	}

	public UpateDownloadManager getDm() {
		// This branches on the context's class, not on the flag, so any context that is not a
		// DiscoverHomeActivity is cast to BrowserHomeActivity.
		return context instanceof DiscoverHomeActivity ?
				new UpateDownloadManager(context, ((DiscoverHomeActivity) context).getDownloadManager()) :
				new UpateDownloadManager(context, ((BrowserHomeActivity) context).getDownloadManager());
	}

	public void defaultYLtag() {
		// Runs only on first use in the browser variant, seeding subscriptions before the
		// first-use flag is cleared.
		if (PrefHelper.getFirstUse(context) && !Constants.QIANQU_APPTYPE) {
			ArrayList<Tag> alist = Tag.getPopulars(context);
			for (Tag tag : alist) {
				// Each popular tag is subscribed exactly when it is marked as recommended, then
				// passed to insertOrDelete with a null second argument.
				tag.setSubscribe(tag.isRecommand());
				UserTag.insertOrDelete(context, null, tag);
			}
		}
	}

	public Intent goBrowser(Intent intent) {
		if (!Constants.QIANQU_APPTYPE) {
			// setFlags replaces any flags the caller set. CLEAR_TOP with SINGLE_TOP reuses an
			// existing instance and drops the activities above it, whereas REORDER_TO_FRONT only
			// moves an existing instance forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		return intent;
	}
}
