/*
 * Hosts the discover screen's title bar and a child area that shows one TagDiscoverListFragment
 * per user tag. The instance is retained, so its fields outlive activity recreation.
 * onActivityCreated reattaches the current child or creates it for the default tag. switchTag
 * detaches the current child and reattaches or creates one found by the tag id used as its
 * fragment tag, so a tag's fragment is made once and reused. The title buttons toggle the host's
 * side menu, go to the browser, and refresh the visible list.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.animation.ActivitySwitcher;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.browser.BrowserHomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.components.TitleButtonView;
import cn.jalmetia.qianqu.utils.Constants;

import com.slidingmenu.lib.SlidingMenu;

public class HomeFragment extends Fragment
{

	TextView titleView;
	TitleButtonView leftBtn;
	TitleButtonView rightBtn;
	ImageView refresh;
	SlidingMenu menu;
	private TagDiscoverListFragment currentFragment;
	private UserTag currentUserTag;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Because the instance is retained, onCreate does not run again on recreation, so the
		// default tag below is set up only once.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

		// The default tag has tag id 0, which becomes the child fragment's transaction tag "0".
		currentUserTag = new UserTag();
		currentUserTag.setId(0);
		currentUserTag.setTagId(0);
		currentUserTag.setTagName("我的兴趣");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);

		titleView = (TextView) v.findViewById(R.id.base_title_tv);
		leftBtn = (TitleButtonView) v.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.ab_more);
		rightBtn = (TitleButtonView) v.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.ab_browser);
		refresh = (ImageView) v.findViewById(R.id.title_refresh);
		refresh.setVisibility(View.VISIBLE);

		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((DiscoverHomeActivity) getActivity()).toggleMenu();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// When QIANQU_APPTYPE is true, the browser activity is launched on the portal
				// address with type "home" and reordered to the front. Otherwise the host activity
				// is finished, which reveals whatever activity lies beneath it.
				if (Constants.QIANQU_APPTYPE)
				{
					Intent launchNewIntent = new Intent(getActivity().getApplicationContext(),
							BrowserHomeActivity.class);
					launchNewIntent.putExtra("content", "http://www.nav-portal.example/nav/index.html");
					launchNewIntent.setType("home");
					launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(launchNewIntent);
					// overridePendingTransition must follow startActivity or finish directly to
					// replace that transition with the slide animations.
					getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				}
				else
				{
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				}
			}
		});

		refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Refresh acts on whichever child fragment is current, so it follows switchTag.
				currentFragment.refreshPullList();
			}
		});

		return v;
	}

	/**
	 * Launching and finishing happen only in the completion callback, after the 3D rotation of the
	 * container view. The degrees read back from the extras come out as 0 to 90.
	 */
	private void animatedStartActivity()
	{
		final Intent intent = new Intent(getActivity().getApplicationContext(),
				BrowserHomeActivity.class);
		intent.putExtra("content", "http://www.nav-portal.example/nav/index.html");
		intent.putExtra("flip", true);
		intent.putExtra("fromDegree", 0);
		intent.putExtra("toDegree", 90);
		// NO_ANIMATION suppresses the system transition because the rotation has already played.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ActivitySwitcher.apply3DRotation(intent.getFloatExtra("fromDegree", 0),
				intent.getFloatExtra("toDegree", 90), true, getActivity().findViewById(
						R.id.container), getActivity().getWindowManager(),
				new ActivitySwitcher.AnimationFinishedListener()
				{
					@Override
					public void onAnimationFinished()
					{
						startActivity(intent);
						getActivity().finish();
					}
				});
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Children go through the child fragment manager, so they are owned by this fragment and
		// not by the activity.
		FragmentManager fm1 = this.getChildFragmentManager();
		FragmentTransaction ft1 = fm1.beginTransaction();

		// currentFragment is non-null here only when a retained instance has its view rebuilt, and
		// in that case the existing child is reattached.
		if (currentFragment != null)
		{
			ft1.attach(currentFragment);
		}
		else
		{
			currentFragment = TagDiscoverListFragment.newInstance(currentUserTag);
			// The child is tagged with its tag id as a string so switchTag can find it again with
			// findFragmentByTag.
			ft1.add(R.id.home_main_content, currentFragment, String.valueOf(currentUserTag
					.getTagId()));
		}
		ft1.commit();
		// The title comes from the child's own tag, so it matches the fragment actually shown.
		titleView.setText(currentFragment.getUserTag().getTagName());
	}

	public void switchTag(UserTag userTag, boolean toggleMenu)
	{

		currentUserTag = userTag;

		if (toggleMenu)
		{
			((DiscoverHomeActivity) getActivity()).toggleMenu();
		}
		// change contentFragment
		FragmentManager fm1 = this.getChildFragmentManager();
		FragmentTransaction ft1 = fm1.beginTransaction();
		// detach keeps the fragment in the manager while its view is torn down, which is what lets
		// a later findFragmentByTag return it.
		if (currentFragment != null)
		{
			ft1.detach(currentFragment);
		}
		// Switching to the tag already shown finds the just-detached fragment, and it is
		// reattached in the same transaction.
		TagDiscoverListFragment newFragment = (TagDiscoverListFragment) fm1
				.findFragmentByTag(String.valueOf(userTag.getTagId()));
		// find or create fragment
		if (newFragment == null)
		{
			newFragment = TagDiscoverListFragment.newInstance(currentUserTag);
			ft1.add(R.id.home_main_content, newFragment, String.valueOf(currentUserTag.getTagId()));
		}
		else
		{
			ft1.attach(newFragment);
		}
		currentFragment = newFragment;
		// commitAllowingStateLoss lets the switch proceed even after state was saved, at the cost
		// of the change possibly not surviving a restore.
		ft1.commitAllowingStateLoss();
		// set title
		titleView.setText(currentFragment.getUserTag().getTagName());
	}
}
