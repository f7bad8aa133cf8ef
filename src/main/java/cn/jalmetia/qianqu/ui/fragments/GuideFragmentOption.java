/*
 * The last guide page. It shows one checkbox per popular tag, pre-checked when the tag is
 * recommended, and each toggle is written to that Tag object. The start button calls StartClick on
 * the host, which must implement StartListener. insertSelectedTags needs onCreateView to have
 * filled tags first.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 引导的最后一页：勾选兴趣标签(推荐的默认勾上)，点“开始体验”进入首页。
 */
public class GuideFragmentOption extends Fragment {
	private ArrayList<Tag> tags;

	public interface StartListener {
		void StartClick();
	}

	public static GuideFragmentOption newInstance() {
		return new GuideFragmentOption();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide_option, container, false);
		LinearLayout options = (LinearLayout) v.findViewById(R.id.tag_options);
		tags = Tag.getPopulars(getActivity());
		for (final Tag tag : tags) {
			// The subscribe flag starts at the recommendation, so tags left untouched still carry
			// a value.
			tag.setSubscribe(tag.isRecommand());
			CheckBox checkBox = new CheckBox(getActivity());
			checkBox.setText(tag.getName());
			checkBox.setChecked(tag.isSubscribe());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					tag.setSubscribe(isChecked);
				}
			});
			options.addView(checkBox);
		}
		v.findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((StartListener) getActivity()).StartClick();
			}
		});
		return v;
	}

	/**
	 * 把勾选的标签存为本地用户标签
	 */
	public void insertSelectedTags() {
		for (Tag tag : tags) {
			// Every tag is passed, checked or not, with its subscribe flag as the checkboxes left
			// it, under the current token.
			UserTag.insertOrDelete(getActivity(), ((BaseActivity) getActivity()).getToken(), tag);
		}
	}
}
