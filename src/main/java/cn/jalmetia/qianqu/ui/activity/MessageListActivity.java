/*
 * Shows the current user's messages in a ListView whose inner adapter reads the messages list
 * directly. LoadTask fetches one page from a cursor through the API, appends it and stores the
 * returned next cursor. The scroll listener starts the next page only when that cursor is positive
 * and no load is running. A long press opens ConfirmDialogFragment with the message, which calls
 * back del to remove it and refresh the view.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.MessageList;
import cn.jalmetia.qianqu.models.Message;
import cn.jalmetia.qianqu.ui.components.EmptyDatePage;
import cn.jalmetia.qianqu.ui.components.NextPageScrollListener;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.DateUtil;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息(关注、推荐通知)，按游标分页；长按删除。打开即清零新消息数。
 */
public class MessageListActivity extends BaseActivity implements ConfirmDialogFragment.OnMsgdelLisener {
	private ListView listView;
	private EmptyDatePage emptyPage;
	private List<Message> messages = new ArrayList<Message>();
	private MessageAdapter adapter = new MessageAdapter();
	private long nextCursor;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		// The stored new-message count for the current token is reset as soon as the screen is
		// created, before any page has loaded.
		PrefHelper.resetNewMsgCount(context, getToken());
		listView = (ListView) findViewById(R.id.list_view);
		emptyPage = (EmptyDatePage) findViewById(R.id.empty_page);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("alertType", Constants.AlertType.DEL_MSG);
				// The Message object goes into the Bundle as a Serializable; del later matches by
				// id, not by this object.
				bundle.putSerializable("msg", messages.get(position));
				ConfirmDialogFragment.newInstance(bundle).show(getSupportFragmentManager(), "dialog");
				return true;
			}
		});
		listView.setOnScrollListener(new NextPageScrollListener() {
			@Override
			protected void onLastItemVisible() {
				// nextCursor starts at 0, so scrolling loads nothing until the first page has set
				// it; loading blocks a second request while one is in flight.
				if (nextCursor > 0 && !loading) {
					new LoadTask().execute(nextCursor);
				}
			}
		});
		new LoadTask().execute(0L);
	}

	@Override
	public void del(Message msg) {
		Iterator<Message> iterator = messages.iterator();
		// Iterator.remove lets entries be removed during the walk without a
		// ConcurrentModificationException; every entry with that id is removed.
		while (iterator.hasNext()) {
			if (iterator.next().getId() == msg.getId()) {
				iterator.remove();
			}
		}
		showList();
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		// The empty page is shown whenever the list is empty, either after a load that returned
		// nothing or after the last message is deleted.
		if (messages.isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("type", Constants.EMPTY_TYPE.MESSAGE);
			emptyPage.setEmptyCode(bundle);
			emptyPage.setVisibility(View.VISIBLE);
		}
	}

	class LoadTask extends AsyncTask<Long, Void, MessageList> {
		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected MessageList doInBackground(Long... params) {
			try {
				return getApplicationContext().getApi().discoverOperations().getMsg(params[0]);
			} catch (Exception e) {
				Lg.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageList result) {
			// Cleared before the null check so that a failed request does not block later loads.
			loading = false;
			if (result == null) {
				Toast.makeText(context, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			nextCursor = result.getList().getNextCursor();
			messages.addAll(result.getList());
			showList();
		}
	}

	/**
	 * 行布局与动态共用，不显示推荐理由和发现标题
	 */
	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Message getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The message id becomes the row id, which is the id passed to the long-click
			// listener.
			return messages.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false);
				// The two views are hidden only when a row is inflated; recycled rows were
				// inflated here too, so they keep these views hidden.
				convertView.findViewById(R.id.m_user_reason).setVisibility(View.GONE);
				convertView.findViewById(R.id.discover_title).setVisibility(View.GONE);
			}
			Message message = messages.get(position);
			((VuserImgView) convertView.findViewById(R.id.user_image)).setUser(message.getUser());
			((TextView) convertView.findViewById(R.id.m_user_nick)).setText(message.getUser() == null ? ""
					: message.getUser().getNick());
			((TextView) convertView.findViewById(R.id.m_created_at)).setText(DateUtil.friendlyTime(message.getCreatedAt()));
			((TextView) convertView.findViewById(R.id.content)).setText(message.getContent());
			return convertView;
		}
	}
}
