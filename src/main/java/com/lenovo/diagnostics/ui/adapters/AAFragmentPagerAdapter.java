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
     * The number of pages, in the tab order of createFragment.
     */
    private static final int PAGES = 5;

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
        // A new fragment on every call: the pager removes a page's fragment once it is far out of
        // view and asks again when it comes back.
        switch (position) {
            case 0:
                return NewCodeFragment.newInstance();
            case 1:
                return RecentCodesFragment.newInstance();
            case 2:
                return SystemsFragment.newInstance();
            case 3:
                return AllCodesFragment.newInstance();
            case 4:
                return AboutFragment.newInstance();
            default:
                // Positions outside 0..PAGES-1 give null; getItemCount bounds ViewPager2 to that
                // range.
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return PAGES;
    }
}
