/*
 * Lists one tag's discovers on top of MyDiscoversActivity, which asks for each page through load
 * and for the empty state through getEmptyType. The tag comes from the "tag" extra. A subscribe
 * button toggles the subscription, and the state it shows comes from the locally stored list of
 * subscribed tag ids. Logged-in and anonymous users load through different API calls.
 */
package cn.jalmetia.qianqu.ui.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.ui.activity.MyDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.UserListActivity;
import cn.jalmetia.qianqu.ui.fragments.SubscriptionFragment;
import cn.jalmetia.qianqu.utils.Constants;

import java.io.Serializable;

/**
 * 一个标签的发现列表，可订阅该标签，查看它的关注者。
 */
public class TagDiscoversActivity extends MyDiscoversActivity {
	private Tag tag;
	private Button subscribeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag is read before super.onCreate, so it is already set when the base class runs.
		tag = (Tag) getIntent().getSerializableExtra("tag");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tag_discovers;
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.base_title_tv)).setText("#" + tag.getName());
		// 订阅状态以本地标签为准
		tag.setSubscribe(SubscriptionFragment.getSubscribedTagIds(this, getToken()).contains(tag.getTagId()));
		subscribeBtn = (Button) findViewById(R.id.subscribe_btn);
		subscribeBtn.setText(tag.isSubscribe() ? "取消订阅" : "订阅");
		subscribeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// subscribe is passed the opposite of the current state. The label is then read
				// again from tag, so it shows whatever state subscribe leaves on the tag.
				SubscriptionFragment.subscribe(TagDiscoversActivity.this, tag, !tag.isSubscribe());
				subscribeBtn.setText(tag.isSubscribe() ? "取消订阅" : "订阅");
			}
		});
		findViewById(R.id.followers_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserListActivity.class);
				intent.putExtra("type", Constants.UserListRequestType.FIND_TAG_FOLLOWINGS);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
	}

	@Override
	protected DiscoverList load(long cursor) {
		// The API call is chosen by login state; both calls take the tag id and the paging cursor.
		if (isLogin()) {
			return api.discoverOperations().getUserTagDiscovers(tag.getTagId(), cursor, 0);
		}
		return api.discoverOperations().getAnnoymousUserTagDiscovers(tag.getTagId(), cursor, 0);
	}

	@Override
	protected Serializable getEmptyType() {
		return Constants.EMPTY_TYPE.DISCOVERY;
	}
}
