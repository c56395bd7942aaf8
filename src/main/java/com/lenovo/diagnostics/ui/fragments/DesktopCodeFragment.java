/*
 * Lets the user pick a device model from a NumberPicker and shows a four-page tutorial whose
 * images and video come from a per-model resource table. It also offers buttons to start
 * AcquireDialogActivity, toggle the picker and go back. The chosen model is saved in the
 * activity's private preferences under ARG_DEVICE and is read back each time the view is created.
 * When the picker settles on a value, the pager adapter is rebuilt for that model and kept on the
 * same page index. Each page the adapter creates is recorded in pageReferenceMap, so that any
 * swipe can hide the media controllers of every recorded page. Four indicator views mark the
 * selected page.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.mobile.Decoder;
import com.lenovo.diagnostics.ts.AcquireDialogActivity;
import com.lenovo.diagnostics.ts.NativeDecoder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DesktopCodeFragment extends Fragment {

    private static final String ARG_DEVICE = "ARG_DEVICE";
    private static final String DEFAULT_THINK_STATION = "ThinkStation P520";
    private static final String THINK_STATION_P520 = "ThinkStation P520";
    private static final String THINK_STATION_P720 = "ThinkStation P720";
    private static final String THINK_STATION_P920 = "ThinkStation P920";
    /**
     * The order sets the picker indices, 0 to 2, and every picker value is used as an index into
     * this array.
     */
    private final String[] displayString = new String[]{THINK_STATION_P520, THINK_STATION_P720, THINK_STATION_P920};
    private NumberPicker devicePicker;

    /**
     * Lives in the fragment rather than the adapter, so it spans adapter rebuilds. Keys are page
     * positions 0 to 3, and each newly created page overwrites the older entry at its position.
     */
    private Map<Integer, TutorialPageFragment> pageReferenceMap;

    private View pageIndicatorOne, pageIndicatorTwo, pageIndicatorThree, pageIndicatorFour;

    public DesktopCodeFragment() {
        pageReferenceMap = new HashMap<>();
    }


    public static DesktopCodeFragment newInstance() {
        return new DesktopCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Decoder.load(getContext());
        NativeDecoder.touch();

        final View rootView = inflater.inflate(R.layout.fragment_desktop_code, container, false);
        final Button acquireButton = rootView.findViewById(R.id.acqButton);
        final Button deviceButton = rootView.findViewById(R.id.deviceButton);
        final Button cancelButton = rootView.findViewById(R.id.cancelButton);
        acquireButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), AcquireDialogActivity.class);
            getActivity().startActivity(intent);
        });
        // Tapping the device button toggles the picker between shown and removed from layout.
        deviceButton.setOnClickListener(view -> devicePicker.setVisibility(devicePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        cancelButton.setOnClickListener(view -> getActivity().onBackPressed());

        final ViewPager pager = rootView.findViewById(R.id.tutorial_pager);


        devicePicker = rootView.findViewById(R.id.devicePicker);
        devicePicker.setMinValue(0);
        devicePicker.setMaxValue(displayString.length - 1);
        devicePicker.setDisplayedValues(displayString);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling.
        devicePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, the wheel stops at the first and last model.
        devicePicker.setWrapSelectorWheel(false);

        devicePicker.setOnScrollListener((numberPicker, scrollState) -> {
            // Acting only at SCROLL_STATE_IDLE applies the choice once the wheel has settled, not
            // at each intermediate value.
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                deviceButton.setText(displayString[devicePicker.getValue()]);
                devicePicker.setVisibility(View.GONE);
                // The page index is saved before setAdapter, which moves the pager back to the
                // first page. Restoring it keeps the user on the same step for the new model, for
                // example page 2 stays page 2.
                int currentIndex = pager.getCurrentItem();
                pager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager(), displayString[numberPicker.getValue()]));
                pager.setCurrentItem(currentIndex);
                saveSelectedDevice();
            }
        });

        String savedDevice = getSavedDevice();

        if (null != savedDevice) {
            deviceButton.setText(savedDevice);
            // The picker index is the saved name's position in displayString; the second name
            // gives 1.
            devicePicker.setValue(Arrays.asList(displayString).indexOf(savedDevice));
        } else {
            devicePicker.setValue(Arrays.asList(displayString).indexOf(DEFAULT_THINK_STATION));
        }

        // The first adapter uses the saved name; a name missing from resourceMap falls back to the
        // default model's resources in getItem.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getChildFragmentManager(), savedDevice);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Exactly one indicator is selected for positions 0 to 3, which are the only
                // positions getCount allows.
                pageIndicatorOne.setSelected(position == 0);
                pageIndicatorTwo.setSelected(position == 1);
                pageIndicatorThree.setSelected(position == 2);
                pageIndicatorFour.setSelected(position == 3);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Both dragging and settling count as non-idle, so media controllers are hidden as
                // soon as a swipe begins.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    adapter.hideController();

                }
            }


        });
        // The indicators are looked up after the listener is registered; this works because the
        // listener reads them only on later page changes.
        pageIndicatorOne = rootView.findViewById(R.id.page_indicator_one);
        // Preselected to match the pager's starting page 0.
        pageIndicatorOne.setSelected(true);
        pageIndicatorTwo = rootView.findViewById(R.id.page_indicator_two);
        pageIndicatorThree = rootView.findViewById(R.id.page_indicator_three);
        pageIndicatorFour = rootView.findViewById(R.id.page_indicator_four);
        return rootView;
    }


    private void saveSelectedDevice() {
        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Stores the name at the picker's current value; apply writes asynchronously.
        editor.putString(ARG_DEVICE, displayString[devicePicker.getValue()]);
        editor.apply();
    }

    private String getSavedDevice() {
        SharedPreferences mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);

        // Returns DEFAULT_THINK_STATION when nothing has been stored yet.
        return mPrefs.getString(ARG_DEVICE, DEFAULT_THINK_STATION);
    }


    /**
     * Builds the four tutorial pages for one model name. FragmentStatePagerAdapter creates them
     * through getItem on demand.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        private String deviceName;

        /**
         * Each row holds four resource ids, one per page: a drawable at 0, a raw video at 1, and
         * drawables at 2 and 3.
         */
        private HashMap<String, int[]> resourceMap;

        TutorialPagerAdapter(FragmentManager fm, String deviceName) {
            super(fm);
            this.deviceName = deviceName;
            resourceMap = new HashMap<>();
            resourceMap.put(THINK_STATION_P520, new int[]{R.drawable.thinkstation_p520, R.raw.p520_720, R.drawable.thinstation_p520_front, R.drawable.thinstation_p520_front});
            resourceMap.put(THINK_STATION_P720, new int[]{R.drawable.thinkstationp720, R.raw.p520_720, R.drawable.thinkstation_p720_front, R.drawable.thinkstation_p720_front});
            resourceMap.put(THINK_STATION_P920, new int[]{R.drawable.thinkstationp920, R.raw.p920, R.drawable.thinkstation_p920_front, R.drawable.thinkstation_p920_front});
        }

        @Override
        public int getCount() {
            // Fixed at four pages, which matches the row length in resourceMap and the four
            // indicators.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            TutorialPageFragment fragment;
            // An unknown or null deviceName uses the default model's row; position selects the
            // entry, so position 1 yields the raw video id.
            int resourceId = resourceMap.containsKey(deviceName) ? resourceMap.get(this.deviceName)[position] : resourceMap.get(DEFAULT_THINK_STATION)[position];
            switch (position) {
                case 0:
                    fragment = TutorialPageFragment.newInstance(getResources().getString(R.string.thinkstation_instructions_one), resourceId);
                    break;
                case 1:
                    // The raw resource id is turned into an android.resource URI built from the
                    // package name and the id, and is passed through the String overload so the
                    // page can play it as video.
                    fragment = TutorialPageFragment.newInstance(getResources().getString(R.string.thinkstation_instructions_two), "android.resource://" + getActivity().getPackageName() + "/" + resourceId);
                    break;
                case 2:
                    fragment = TutorialPageFragment.newInstance(getResources().getString(R.string.thinkstation_instructions_three), resourceId);
                    break;
                case 3:
                    fragment = TutorialPageFragment.newInstance(getResources().getString(R.string.thinkstation_instructions_four), resourceId);
                    break;
                // Positions outside 0 to 3 would reuse the first instruction text, but getCount
                // limits positions to 0 to 3.
                default:
                    fragment = TutorialPageFragment.newInstance(getResources().getString(R.string.thinkstation_instructions_one), resourceId);
            }
            // Recording the page lets hideController reach it later.
            pageReferenceMap.put(position, fragment);
            return fragment;
        }

        void hideController() {
            for (Integer page : pageReferenceMap.keySet()) {
                // Every page ever recorded, one per position, is told to hide its media
                // controller.
                pageReferenceMap.get(page).hideMediaController();
            }

        }
    }


}
