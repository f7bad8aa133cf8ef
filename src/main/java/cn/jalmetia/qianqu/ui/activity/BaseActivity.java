/*
 * Base activity whose onCreate keeps the activity as context and registers a local receiver for
 * the exit action, so one exitApp broadcast finishes every such activity still alive. onDestroy
 * unregisters that receiver and cancels any task a subclass stored. Login state and token come
 * from QianquApplication. The three dialog methods differ only in the Bundle they hand to
 * ConfirmDialogFragment.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.AppConst;
import cn.jalmetia.qianqu.utils.Constants;

/**
 * 所有界面的基类：登录状态、本地广播、登录/退出确认框和退出应用。
 * onCreate 不设置内容视图，子类自己决定何时 setContentView。
 */
public class BaseActivity extends FragmentActivity {
	protected Context context;
	public LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Subclasses store a running AsyncTask here so onDestroy can cancel it with interruption.
	 */
	protected AsyncTask task;
	private ExitAppReceiver exitAppReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		exitAppReceiver = new ExitAppReceiver();
		mLocalBroadcastManager.registerReceiver(exitAppReceiver,
				new IntentFilter(AppConst.Action.BROADCAST_ACTION_EXIT_APP));
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops a destroyed activity from being finished again by later exit
		// broadcasts.
		mLocalBroadcastManager.unregisterReceiver(exitAppReceiver);
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public QianquApplication getApplicationContext() {
		return (QianquApplication) super.getApplicationContext();
	}

	public boolean isLogin() {
		return getApplicationContext().isLogin();
	}

	public String getToken() {
		return getApplicationContext().getToken();
	}

	public void showLoginDailog(int alertType, int requestCode,
			Constants.LoginDialogMsgType msgType) {
		Bundle bundle = new Bundle();
		bundle.putInt("alertType", alertType);
		bundle.putInt("requestCode", requestCode);
		bundle.putSerializable("msgType", msgType);
		showConfirmDialog(bundle);
	}

	/**
	 * Same as the overload above but without a requestCode entry in the Bundle.
	 */
	public void showLoginDailog(int alertType, Constants.LoginDialogMsgType msgType) {
		Bundle bundle = new Bundle();
		bundle.putInt("alertType", alertType);
		bundle.putSerializable("msgType", msgType);
		showConfirmDialog(bundle);
	}

	public void showQuitDailog() {
		Bundle bundle = new Bundle();
		bundle.putInt("alertType", Constants.AlertType.QUIT);
		showConfirmDialog(bundle);
	}

	private void showConfirmDialog(Bundle bundle) {
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(bundle);
		// Every dialog is added to the support fragment manager under the tag "dialog".
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * 通知所有打开的界面关闭
	 */
	public void exitApp() {
		mLocalBroadcastManager.sendBroadcast(new Intent(AppConst.Action.BROADCAST_ACTION_EXIT_APP));
	}

	class ExitAppReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
