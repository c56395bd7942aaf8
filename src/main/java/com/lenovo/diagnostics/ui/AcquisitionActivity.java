package com.lenovo.diagnostics.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.ui.adapters.AAFragmentPagerAdapter;
import com.lenovo.diagnostics.ui.fragments.AllCodesFragment;

/**
 * Hosts the five-tab pager; a caller can pick the starting tab through the TAB extra.
 */
public class AcquisitionActivity extends AppCompatActivity {
    final static String TAB = "_TAB";//Tab to start

    /**
     * Index of the recent-codes tab, which is position 1 in the mediator's mapping below.
     */
    final static int RECENT_CODES = 1;//Constant for Recent Codes Tab

    private ViewPager2 viewPager;//View Pager for the Tabs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquisition);

        TabLayout layout = findViewById(R.id.tab_layout);
        try {
            //Setup custom tab views for each tab
            layout.addTab(layout.newTab().setCustomView(R.layout.new_code_tab));
            layout.addTab(layout.newTab().setCustomView(R.layout.recent_tab));
            layout.addTab(layout.newTab().setCustomView(R.layout.systems_tab));
            layout.addTab(layout.newTab().setCustomView(R.layout.all_codes_tab));
            layout.addTab(layout.newTab().setCustomView(R.layout.about_tab));
        }catch(Exception e){
            Log.e("AcquisitionActivity","Error adding tabs: "+e.getMessage());
        }
        // A missing extra reads as 0, so the activity opens on the first tab.
        int cur = getIntent().getIntExtra(TAB,0);//Get our current tab

        //Set our pager to our current tab
        this.viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new AAFragmentPagerAdapter(getSupportFragmentManager(),getLifecycle()));
        // Sets each adapter position's custom tab view; positions 0 to 4 must stay in the same
        // order as the pager adapter's fragments and the RECENT_CODES index.
        new TabLayoutMediator(layout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    //Change first tab's layout to our icon
                    tab.setCustomView(R.layout.new_code_tab);
                    break;
                case 1:
                    tab.setCustomView(R.layout.recent_tab);
                    break;
                case 2:
                    tab.setCustomView(R.layout.systems_tab);
                    break;
                case 3:
                    tab.setCustomView(R.layout.all_codes_tab);
                    break;
                case 4:
                    tab.setCustomView(R.layout.about_tab);
                    break;
            }
        }).attach();
        // Applied after attach so the selected tab follows the pager's current item.
        viewPager.setCurrentItem(cur);

    }

    /**
     * Clear search query and show all codes before closing the app
     */
    @Override
    public void onBackPressed() {
        //If we're on the All Codes tab, clear the query first
        if (viewPager.getCurrentItem() == 3) {
            // Position 3 is the all-codes tab: a non-empty query is cleared and the back press is
            // consumed, and an empty query lets the activity close. The pager's adapter tags the
            // fragment it shows with "f" and the item id, which is the position. If the tab holds
            // another fragment type, the press is ignored.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getAdapter().getItemId(3));
            if (frag instanceof AllCodesFragment) {
                AllCodesFragment acf = (AllCodesFragment)frag;

                if (acf.getCode() != null && acf.getCode().length() > 0) {
                    acf.setCode("");
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }
}
