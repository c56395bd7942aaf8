/*
 * Opens the app's screens under Robolectric and checks navigation and data. SplashActivity hands
 * off after a delay, AcquisitionActivity shows five tabs and opens on the TAB extra, and the
 * detail screens read rows inserted with TestSupport.insert into the recent_codes and systems
 * tables. A code row is tied to a system through the serial in its "system" column, so a code
 * under OTHER stays out of that system's list. Many checks idle the main looper first, because
 * views and started activities appear only after posted work runs.
 */
package com.lenovo.diagnostics.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.TestSupport;
import com.lenovo.diagnostics.ui.fragments.SystemCodesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and the screens it opens: tabs, new code, recent codes, event details, system
 * details, all codes and about.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final android.content.Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the activity up and idles, so the pager has moved to the requested tab before the test
     * reads it.
     */
    private AcquisitionActivity openTab(int tab) {
        Intent intent = new Intent(context, AcquisitionActivity.class).putExtra(AcquisitionActivity.TAB, tab);
        AcquisitionActivity activity = Robolectric.buildActivity(AcquisitionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue, so a second call sees the one after it.
     */
    private static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplashOpensTheMainScreenAfterItsDelay() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing after 3 s but a start after 4 s, so the delay lies between 3 and 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AcquisitionActivity.class, nextStarted(splash));
        // Back from the main screen doesn't return to the splash
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashRotatedDuringItsDelayOpensTheMainScreenOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A recreation one second in must not leave two starts pending; the test expects exactly
        // one start and nothing after it.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(AcquisitionActivity.class, nextStarted(splash.get()));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void mainScreenHasFiveTabsAndOpensOnTheTabExtra() {
        AcquisitionActivity activity = openTab(AcquisitionActivity.RECENT_CODES);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        // Index 4 is the last of the five tabs, and its label is held in a custom TextView.
        assertEquals("About", ((TextView) tabs.getTabAt(4).getCustomView()).getText().toString());
        // Pager position 1 shows that RECENT_CODES opens the second tab.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(0, ((ViewPager2) openTab(0).findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void newCodeButtonsOpenTheirActivities() throws Exception {
        AcquisitionActivity activity = openTab(0);
        activity.findViewById(R.id.desktopcode).performClick();
        assertEquals(DesktopCodeActivity.class, nextStarted(activity));
        activity.findViewById(R.id.mobilecode).performClick();
        assertEquals(MobileCodeActivity.class, nextStarted(activity));
        activity.findViewById(R.id.manualcode).performClick();
        assertEquals(ManualCodeActivity.class, nextStarted(activity));
    }

    @Test
    public void recentCodesOpenDetailsOnTapAndDeleteOnLeftSwipe() throws Exception {
        // insert returns the new row id, which the tap below must pass on as the ID extra.
        long first = TestSupport.insert(context, "recent_codes", "system", "S1P520AB", "code", "0135", "ts", 1700000000000L);
        TestSupport.insert(context, "recent_codes", "system", "S1P520AB", "code", "0211", "ts", 1700000100000L);
        AcquisitionActivity activity = openTab(AcquisitionActivity.RECENT_CODES);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        // Position 0 holds the row whose id the first insert returned.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first, details.getLongExtra(EventDetailsActivity.ID, -1));

        TestSupport.swipeLeft(list, 0);
        // The swipe removes the row from the table and the adapter alike: 2 becomes 1.
        assertEquals(1, TestSupport.count(context, "recent_codes"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void eventDetailsShowTheEventItsSystemAndTheCode() {
        long id = TestSupport.insert(context, "recent_codes", "system", "S1P520AB", "code", "0135", "ts", 1700000000000L);
        TestSupport.insert(context, "systems", "sn", "S1P520AB", "model", "ThinkStation P520", "mtm", "30BE0001US",
                "warranty", 4070908800000L);
        Activity activity = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(context, EventDetailsActivity.class).putExtra(EventDetailsActivity.ID, id)).setup().get();
        assertEquals("0135", text(activity, R.id.code_value));
        assertEquals("S1P520AB", text(activity, R.id.sn_value));
        assertEquals("ThinkStation P520", text(activity, R.id.model_value));
        assertEquals("30BE0001US", text(activity, R.id.mtm_value));
        assertEquals("Yes", text(activity, R.id.war_val));
        // The category, description and affected parts come from the code 0135 itself; no inserted
        // row holds them.
        assertEquals("Fans", text(activity, R.id.cat_value));
        assertEquals("The processor fan does not turn.", text(activity, R.id.desc_value));
        assertEquals("Processor fan\nFan cable", text(activity, R.id.imp_value));
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemDetailsListTheCodesDeleteOnSwipeAndEmailASummary() {
        long system = TestSupport.insert(context, "systems", "sn", "S1P520AB", "model", "ThinkStation P520", "mtm", "30BE0001US",
                "warranty", 0L);
        TestSupport.insert(context, "recent_codes", "system", "S1P520AB", "code", "0135", "ts", 1700000000000L);
        TestSupport.insert(context, "recent_codes", "system", "S1P520AB", "code", "0A12", "ts", 1700000100000L);
        // Carries another serial, so the system's list shows 2 of the 3 codes.
        TestSupport.insert(context, "recent_codes", "system", "OTHER", "code", "0211", "ts", 1700000100000L);
        Activity activity = Robolectric.buildActivity(SystemDetailsActivity.class,
                new Intent(context, SystemDetailsActivity.class).putExtra(SystemDetailsActivity.ID, system)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("S1P520AB", text(activity, R.id.sn_value));
        assertEquals("30BE0001US", text(activity, R.id.mtm_value));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // The email action opens a chooser that wraps the ACTION_SEND intent holding the summary.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_email));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Code: 0135") && body.contains("Code: 0A12") && body.contains("Model: ThinkStation P520"));

        TestSupport.swipeLeft(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // The table had 3 rows, so the swipe deleted one: 3 becomes 2.
        assertEquals(2, TestSupport.count(context, "recent_codes"));

        // a tap on a row before the changed list is laid out again is ignored
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // After notifyDataSetChanged, RecyclerView reports no adapter position for existing
        // holders until its next layout, which is the state this click meets.
        list.getAdapter().notifyDataSetChanged();
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSystemCodesListWithoutASerialShowsNoCodes() {
        TestSupport.insert(context, "recent_codes", "system", "S1P520AB", "code", "0135", "ts", 1700000000000L);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance gets no serial, so even the inserted code for S1P520AB must not appear.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SystemCodesFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void allCodesSearchFiltersPickShowsAndBackClearsTheSearchFirst() {
        // Tab 3 holds the list of all codes.
        AcquisitionActivity activity = openTab(3);
        ListView list = activity.findViewById(R.id.code_list);
        int all = list.getAdapter().getCount();
        ((EditText) activity.findViewById(R.id.man_code)).setText("0A");
        // Android filters on a worker thread and posts the result, so the count is polled.
        TestSupport.waitFor(5, () -> list.getAdapter().getCount() == 1);
        assertTrue(all > 1);

        // getView builds a fresh row only to pass as the clicked view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0A12", text(activity, R.id.cv_code));
        assertEquals("The power supply reported a fault.", text(activity, R.id.cv_desc));

        // The first back only clears the search and keeps the activity open; the second finishes
        // it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("", text(activity, R.id.man_code));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterARotationBackStillClearsTheSearchFirst() {
        ActivityController<AcquisitionActivity> controller = Robolectric.buildActivity(AcquisitionActivity.class,
                new Intent(context, AcquisitionActivity.class).putExtra(AcquisitionActivity.TAB, 3)).setup();
        ((EditText) controller.get().findViewById(R.id.man_code)).setText("0A");
        // Recreation keeps the typed text, and back must still clear it before finishing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AcquisitionActivity activity = controller.get();
        assertEquals("0A", text(activity, R.id.man_code));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("", text(activity, R.id.man_code));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyLink() {
        AcquisitionActivity activity = openTab(4);
        assertEquals("Version 0.86", text(activity, R.id.about_version));
        activity.findViewById(R.id.about_privacy).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(text(activity, R.id.about_privacy)), browser.getData());
        // A host is required, so the link must be a full URL, not a path.
        assertNotNull(browser.getData().getHost());
    }
}
