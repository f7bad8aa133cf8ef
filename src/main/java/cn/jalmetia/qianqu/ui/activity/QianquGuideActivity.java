/*
 * Shows a three-page first-run guide in a ViewPager: two image pages, then an option page. A dot
 * image follows the selected page. When the option page reports a start click, the activity marks
 * first use as done, saves the selected tags, opens DiscoverHomeActivity and finishes. The
 * adapter's constructor fills frags and guideFragmentOption, and instantiateItem points them at
 * the pages the pager actually shows.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Guide;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.fragments.GuideFragment;
import cn.jalmetia.qianqu.ui.fragments.GuideFragmentOption;
import cn.jalmetia.qianqu.utils.PrefHelper;

public class QianquGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,GuideFragmentOption.StartListener {
    private ViewPager mPager;
    private GuidePageAdapter mAdapter;
    private ImageView pager;
    /**
     * Filled by the adapter's constructor. Its length of 3 is the page count.
     */
    public Fragment[] frags;
    /**
     * Read by StartClick to save tags. It must name the page on screen, which is why
     * instantiateItem updates it.
     */
    private GuideFragmentOption guideFragmentOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        mAdapter = new GuidePageAdapter(getSupportFragmentManager());
        pager = (ImageView) findViewById(R.id.pager_img);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Positions 0 to 2 map to point_1 to point_3. With three pages, no other position occurs.
        if (i == 0) {
            pager.setImageResource(R.drawable.point_1);
        } else if (i == 1) {
            pager.setImageResource(R.drawable.point_2);
        } else if (i == 2) {
            pager.setImageResource(R.drawable.point_3);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back calls exitApp and consumes the event, so the guide is never popped back to an
        // earlier screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void StartClick() {
        // Marked before leaving, so the guide is recorded as seen once the user starts.
        PrefHelper.setFirstUse(context);
        // Stays null only if the adapter has not run. Then tags are skipped and navigation still
        // happens.
        if(guideFragmentOption!=null){
            guideFragmentOption.insertSelectedTags();
        }
        Intent intent=new Intent(this, DiscoverHomeActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack after opening the home screen.
        this.finish();
    }

    class GuidePageAdapter extends FragmentPagerAdapter {
        public GuidePageAdapter(FragmentManager fm) {
            super(fm);
            frags = new Fragment[3];
            Guide guide1 = new Guide(R.drawable.guide1);
            Guide guide2 = new Guide(R.drawable.guide2);
            guideFragmentOption=GuideFragmentOption.newInstance();
            frags[0] = GuideFragment.newInstance(guide1);
            frags[1] = GuideFragment.newInstance(guide2);
            frags[2] = guideFragmentOption;
        }

        @Override
        public Fragment getItem(int i) {
            return frags[i];
        }

        /**
         * After a re-creation the pager takes the restored pages instead of getItem's, so the
         * fields are pointed at the pages it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns the fragment already held by the fragment manager if
            // there is one, and calls getItem only otherwise.
            frags[position] = (Fragment) super.instantiateItem(container, position);
            if (position == 2) {
                guideFragmentOption = (GuideFragmentOption) frags[position];
            }
            return frags[position];
        }

        @Override
        public void destroyItem(ViewGroup vp, int index, Object arg2) {

        }

        @Override
        public int getCount() {
            return frags.length;
        }
    }
}
