package cn.zalrabex.mosterclass.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen. A FragmentPagerAdapter keeps each page's fragment and view alive.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public MainFragmentAdapter(FragmentManager aFragmentManager, List<Fragment> aFragments) {
        super(aFragmentManager);
        mFragments = aFragments;
    }

    @Override
    public Fragment getItem(int aPosition) {
        return mFragments.get(aPosition);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
