/*
 * Launch screen that sets up screen mode and app type, shows the welcome layout, and after a
 * half-second background pause applies the default tag and opens the guide. Until a stat call has
 * returned "1", StatTask reports device id, app type and the channel metadata value, and a success
 * sets a preference flag that stops further reports. When the user is logged in, syncTag sends the
 * locally stored tag ids as one comma-joined string to the tag sync service.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.utils.ApptypeUtils;
import cn.jalmetia.qianqu.utils.PrefHelper;
import cn.jalmetia.qianqu.utils.ScreenModeController;

import java.util.Iterator;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
	/* 初始化应用 */
	private ApptypeUtils app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenModeController.initScreenManager(getContentResolver(),this);
		app = new ApptypeUtils(this);
		app.initAppType();
		app.initWelcomeLayout();
		if (!PrefHelper.getTianYiCount(this)) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String iemi = tm.getDeviceId();
			String marketStr = PrefHelper.getMetaDataValue("UMENG_CHANNEL", context);
			new StatTask().execute(iemi, app.getType(), marketStr);
		}
		new WelcomeTask().execute();
		syncTag();
	}

	public void syncTag(){
		if(isLogin()){
			Bundle bundle = new Bundle();
			List<UserTag> tags = UserTag.findLocalUserTagsByToken(context);
			String tagIds = "";
			Iterator<UserTag> iterator = tags.iterator();
			// An empty tag list still starts the sync, with an empty id string.
			if(tags.size()==0){
				bundle.putString("tagIds", tagIds);
				ServiceHelper.getInstance(this).startService("cn.jalmetia.qianqu.action.user_sync_tag", bundle);
			}else{
				while(iterator.hasNext()){
					UserTag tag = iterator.next();
					tagIds = tagIds + tag.getTagId() + ",";
				}
				// Drops the trailing comma: tags 3 and 7 build "3,7," and become "3,7".
				tagIds = tagIds.substring(0, tagIds.length() - 1);
				bundle.putString("tagIds", tagIds);
				ServiceHelper.getInstance(this).startService("cn.jalmetia.qianqu.action.user_sync_tag", bundle);
			}
		}
	}
	
	class WelcomeTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs off the UI thread, so the pause does not block the welcome layout; an
				// interrupt skips defaultYLtag but still reaches onPostExecute.
				Thread.sleep(500);
				new ApptypeUtils(WelcomeActivity.this).defaultYLtag();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after the background step and leaves the welcome screen
			// whatever that step returned.
			app.gotoGuide();
			WelcomeActivity.this.finish();
			super.onPostExecute(result);
		}

	}

	class StatTask extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected String doInBackground(String... params) {
			try {
				result = getApplicationContext().getApi().userOperations().stat(params[0], params[1],
						params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			// Only the exact reply "1" sets the flag; an exception leaves result null, so the
			// report is sent again on the next launch.
			if (null != result && result.equals("1"))
				PrefHelper.setTianYiCount(context);
			super.onPostExecute(result);
		}
	}
}
