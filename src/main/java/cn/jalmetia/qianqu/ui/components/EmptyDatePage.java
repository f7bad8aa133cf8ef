/*
 * A custom LinearLayout for the empty-data placeholder. It inflates an image, a message, a tip and
 * a button, and sends button clicks to the hosting Context when that Context implements
 * OnEmptydateClickListener. Callers fill the text either directly with setEmptyText or by passing
 * a Bundle to setEmptyCode, which picks a fixed message from the Bundle's "type" value.
 */
package cn.jalmetia.qianqu.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.utils.Constants;

@SuppressLint({ "ParserError", "ParserError" })
public class EmptyDatePage extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "ErrorPage";
	Context context;
	/** 空数据显示界面 **/
	OnEmptydateClickListener mListener;
	Button findFriends, recommend, button;
	private LayoutInflater inflater;
	LinearLayout attentionLayout;
	ImageView emptyImg;
	private Button emptyBtn;
	private TextView emptyTips;

	// setmListener runs before inflation, so the context and listener are already in place by the
	// time the click listener is attached. Only the button has a click listener.
	public EmptyDatePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setmListener(context);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.empty_date_page, this);
		emptyImg = (ImageView) view.findViewById(R.id.Empty_img);
		emptyText = (TextView) view.findViewById(R.id.Empty_text);
		emptyBtn = (Button) view.findViewById(R.id.Empty_btn);
		emptyTips = (TextView) view.findViewById(R.id.empty_tip);
		emptyBtn.setOnClickListener(this);
	}

	// Assigned in the constructor. Declaring it below the constructor has no effect because it has
	// no initializer.
	TextView emptyText;

	// Always stores the context, but replaces mListener only when the context implements the
	// interface. A later call with a non-listener context therefore keeps the previous listener.
	public void setmListener(Context context) {
		this.context = context;
		if (context instanceof OnEmptydateClickListener) {
			mListener = (OnEmptydateClickListener) context;
		}
	}

	public interface OnEmptydateClickListener {

		/** 点击按钮跳转界面监听 **/
		public void OnEmptydateClick();

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored when no listener was set, because the null check guards the callback.
		switch (v.getId()) {
		case R.id.Empty_btn:
			if (mListener != null) {
				mListener.OnEmptydateClick();
			}
			break;
		}
	}

	// Always sets both texts. Visibility changes only when btnIsShow is true: the button and tip
	// are shown and the image is hidden. Passing false leaves the current visibility as it is.
	public void setEmptyText(String tips, String emptyMsg, boolean btnIsShow) {
		emptyText.setText(emptyMsg);
		emptyTips.setText(tips);
		if (btnIsShow) {
			emptyBtn.setVisibility(View.VISIBLE);
			emptyTips.setVisibility(View.VISIBLE);
			emptyImg.setVisibility(View.GONE);
		}
	}

	// The Bundle must be non-null. Its "type" value is compared against the constants in order,
	// calling equals on the constant, so a missing or null type just matches nothing. When no
	// branch matches, the message is left unchanged. Example: a type of EMPTY_TYPE.SEARCH sets the
	// no-results message.
	public void setEmptyCode(Bundle bundle) {
		if (Constants.EMPTY_TYPE.DISCOVERY.equals(bundle.getSerializable("type"))) {
			emptyText.setText("还没有内容，去关注几个兴趣吧。");
		} else if (Constants.EMPTY_TYPE.TIMELINE_NO_DATE.equals(bundle
				.getSerializable("type"))) {
			emptyText.setText("您关注的好友目前没有动态。");
		} else if (Constants.EMPTY_TYPE.TIMELINE_NO_ATTION.equals(bundle
				.getSerializable("type"))) {
			emptyText.setText("还没有好友动态，去关注几个好友吧。");
		} else if (Constants.EMPTY_TYPE.RECOMMAND.equals(bundle.getSerializable("type"))) {
			emptyText.setText("还没有做过任何推荐，尝试推荐一下你收藏的内容吧。");
		} else if (Constants.EMPTY_TYPE.FAVORITE.equals(bundle.getSerializable("type"))) {
			emptyText.setText("还没有收藏过任何内容呢，对收藏的内容点一下，收藏每份快乐。");
		} else if (Constants.EMPTY_TYPE.SEARCH.equals(bundle.getSerializable("type"))) {
			emptyText.setText("没有找到相关结果，试试别的关键字吧。");
		} else if (Constants.UserListRequestType.FIND_FRIENDS_BY_KEY
				.equals(bundle.getSerializable("type"))) {
			emptyText.setText("没有找到相关用户，试试别的或结识几个新朋友吧。");
		} else if (Constants.UserListRequestType.FIND_FRIENDS_SINA
				.equals(bundle.getSerializable("type"))) {
			emptyText.setText("邀请几个好友来千趣吧，共享快乐。");
		} else if (Constants.UserListRequestType.FIND_FRIENDS_TENCENT
				.equals(bundle.getSerializable("type"))) {
			// Shows the same invitation message as the branch just before it.
			emptyText.setText("邀请几个好友来千趣吧，共享快乐。");
		} else if (Constants.UserListRequestType.FANS
				.equals(bundle.getSerializable("type"))) {
			emptyText.setText("多推荐些资讯，你就会有粉丝啦");
		} else if (Constants.UserListRequestType.FIND_USER_FOLLOWERS
				.equals(bundle.getSerializable("type"))) {
			emptyText.setText("还没有粉丝，魅力差一点点啦，点击关注给她惊喜。");
		} else if (Constants.UserListRequestType.FIND_USER_FOLLOWINGS
				.equals(bundle.getSerializable("type"))) {
			emptyText.setText("还没关注任何兴趣、名人、好友呢");
		} else if (Constants.UserListRequestType.FIND_TAG_FOLLOWINGS
				.equals(bundle.getSerializable("type"))) {
			emptyText.setText("此分类内容很好哦，现在开始关注吧。");
		} else if (Constants.EMPTY_TYPE.MESSAGE.equals(bundle.getSerializable("type"))) {
			emptyText.setText("还没有任何消息呢。");
		} else if (Constants.EMPTY_TYPE.TAG.equals(bundle.getSerializable("type"))) {
			emptyText.setText("还没有关注标签");
		} else if (Constants.RecommendCommentsType.SYS_RECOMMEND.equals(bundle
				.getSerializable("type"))) {
			emptyText.setText("还没有人评论哦。");
		}
	}
}
