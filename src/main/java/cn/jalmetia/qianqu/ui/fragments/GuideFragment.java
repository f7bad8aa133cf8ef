/*
 * One guide page that shows the image of a Guide; newInstance stores the Guide as a serializable
 * under "guide", and onCreateView reads it back.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Guide;

/**
 * 引导页的一页：一张图片
 */
public class GuideFragment extends Fragment {

	public static GuideFragment newInstance(Guide guide) {
		GuideFragment f = new GuideFragment();
		Bundle args = new Bundle();
		args.putSerializable("guide", guide);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root of the fragment_guide layout must be an ImageView for this cast.
		ImageView v = (ImageView) inflater.inflate(R.layout.fragment_guide, container, false);
		v.setImageResource(((Guide) getArguments().getSerializable("guide")).getDrawableRes());
		return v;
	}
}
