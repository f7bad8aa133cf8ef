package cn.jalmetia.qianqu.discover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the discover screens' tests: the server, waiting for the screens' background
 * work, signing in and running the services the app starts.
 */
class DiscoverSupport {

	static ListView list(View root) {
		return (ListView) root.findViewById(R.id.list_view);
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_view);
	}

	/** Lays the list out so its rows exist as views. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	static List<Integer> discoverIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object item : items(list)) {
			ids.add(((Discover) item).getId());
		}
		return ids;
	}

	/** Clicks the home screen's tab at index and returns the tab's fragment view. */
	static View openTab(DiscoverHomeActivity home, int index, String tag) {
		home.getmTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home.getFm().findFragmentByTag(tag).getView();
	}

	/** Runs the services the app has started so far, as the system would. */
	static List<Intent> runServices(QianquApplication app) throws Exception {
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			AppTests.runService(intent);
			started.add(intent);
		}
		return started;
	}
}
