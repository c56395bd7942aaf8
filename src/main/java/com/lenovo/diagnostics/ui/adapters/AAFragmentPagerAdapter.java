package com.lenovo.diagnostics.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lenovo.diagnostics.ui.fragments.AboutFragment;
import com.lenovo.diagnostics.ui.fragments.AllCodesFragment;
import com.lenovo.diagnostics.ui.fragments.NewCodeFragment;
import com.lenovo.diagnostics.ui.fragments.RecentCodesFragment;
import com.lenovo.diagnostics.ui.fragments.SystemsFragment;

/**
 * Implementation of app fragment pager adapter (used by ViewPager2) that provides fragments for
 * the ViewPager (Fragments container).
 */
public class AAFragmentPagerAdapter extends FragmentStateAdapter {
    /**
     * Page order here is the tab order. Each fragment is built once with the adapter, and
     * createFragment hands back that same instance for its position.
     */
    private Fragment[] pageFragments = new Fragment[]{
            NewCodeFragment.newInstance(),
            RecentCodesFragment.newInstance(),
            SystemsFragment.newInstance(),
            AllCodesFragment.newInstance(),
            AboutFragment.newInstance()
    };

    /**
     * Constructor
     *
     * @param fm    the fragment manager
     * @param lc    the lifecycle
     */
    public AAFragmentPagerAdapter(FragmentManager fm, Lifecycle lc) {
        super(fm, lc);
    }

    @Override
    public Fragment createFragment(int position) {
        if (position>=0 && position<pageFragments.length) {
            return pageFragments[position];
        } else {
            // Positions outside 0..length-1 give null; getItemCount bounds ViewPager2 to that
            // range.
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return pageFragments.length;
    }
}
