/*
 * Checks saving codes against a serial and looking up systems through the warranty service, using
 * a local HTTP server for that service and the app's SQLite tables systems and recent_codes. Tests
 * start activities with Robolectric and read results from views, started intents and the database
 * through the system helper. Where timing matters, holdBackgroundTasks captures the app's
 * AsyncTask work so a test can run it after a recreate or a destroy. Other tests poll with
 * TestSupport.waitFor until the background lookup has written its result.
 */
package com.lenovo.diagnostics.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.TestSupport;
import com.lenovo.diagnostics.models.CodeDate;
import com.lenovo.diagnostics.util.DiagDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving codes against a serial, and the systems looked up through the warranty service.
 */
@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer services;

    @Before
    public void startServices() throws Exception {
        services = TestSupport.startServices();
        // INTERNET is granted in setup because every test here may start a warranty lookup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServices() {
        services.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The systems row of a serial as model, MTM and warranty, or null.
     */
    private String[] system(String sn) {
        // Both the database and the cursor are closed on return. The method gives null when no row
        // matches, which the tests use to check deletes.
        try (SQLiteDatabase db = new DiagDBHelper(context).getReadableDatabase();
             Cursor c = db.query("systems", new String[]{"model", "mtm", "warranty"}, "sn=?", new String[]{sn}, null, null, null)) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        }
    }

    /**
     * Holds the app's background tasks until the test runs them.
     */
    private List<Runnable> holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        // The app's AsyncTasks are added to held instead of running, so nothing runs until the
        // test calls the Runnables.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    private CodeSaveActivity save(Intent extras) {
        // Copies all the extras from the given Intent onto one aimed at CodeSaveActivity.
        Intent intent = new Intent(context, CodeSaveActivity.class).putExtras(extras);
        return Robolectric.buildActivity(CodeSaveActivity.class, intent).setup().get();
    }

    @Test
    public void oneCodeIsSavedItsSystemLookedUpAndContinueOpensRecent() {
        CodeSaveActivity activity = save(new Intent().putExtra(CodeSaveActivity.CODE, "0135").putExtra(CodeSaveActivity.SN, "s1p5-20ab"));
        assertEquals("0135", text(activity, R.id.code_value));
        // The serial is stored in capitals with the hyphen dropped: "s1p5-20ab" becomes
        // "S1P520AB". Later lookups use this normalised form.
        assertEquals("S1P520AB", text(activity, R.id.sn_value));
        assertEquals("The processor fan does not turn.", text(activity, R.id.desc_value));
        assertEquals("Replace the processor fan", text(activity, R.id.rm_value));
        assertEquals(1, TestSupport.count(context, "recent_codes"));

        // The lookup writes the system row in the background, so the test waits for it before
        // reading its fields.
        TestSupport.waitFor(10, () -> system("S1P520AB") != null);
        String[] system = system("S1P520AB");
        assertEquals("ThinkStation P520", system[0]);
        assertEquals("30BE0001US", system[1]);
        // The warranty is stored as a time in milliseconds. A time later than now is what shows as
        // "Yes".
        assertTrue(Long.parseLong(system[2]) > System.currentTimeMillis());
        assertEquals("ThinkStation P520", text(activity, R.id.otherModel));
        assertEquals("Yes", text(activity, R.id.war_val));

        activity.findViewById(R.id.button_continue).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AcquisitionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AcquisitionActivity.RECENT_CODES, next.getIntExtra(AcquisitionActivity.TAB, -1));
    }

    @Test
    public void aRotationDuringTheLookUpKeepsOneCopyOfTheCodesAndOneSystem() {
        List<Runnable> lookups = holdBackgroundTasks();
        Intent intent = new Intent(context, CodeSaveActivity.class).putExtra(CodeSaveActivity.CODE, "0135").putExtra(CodeSaveActivity.SN, "S1P520AB");
        ActivityController<CodeSaveActivity> controller = Robolectric.buildActivity(CodeSaveActivity.class, intent).setup();
        // Each activity instance submits its own lookup, so the recreate leaves two held tasks.
        // The codes are still saved only once.
        controller.recreate();
        assertEquals(1, TestSupport.count(context, "recent_codes"));
        assertEquals(2, lookups.size());
        // Both lookups run after the recreate. Idling the main looper then delivers their results
        // to the new activity.
        lookups.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Both lookups wrote to the same serial, yet only one systems row exists.
        assertEquals(1, TestSupport.count(context, "systems"));
        assertEquals("ThinkStation P520", text(controller.get(), R.id.otherModel));
    }

    @Test
    public void severalCodesUseTheStoredSystemWithoutALookUpAndShowUnknownCodes() {
        // A stored system whose warranty time is earlier than the code timestamps, so it shows as
        // "No".
        TestSupport.insert(context, "systems", "sn", "S2P720CD", "model", "My P720", "mtm", "30BA0002US", "warranty", 1584230400000L);
        ArrayList<CodeDate> codes = new ArrayList<>(Arrays.asList(new CodeDate("0135", 1700000000000L), new CodeDate("9999", 1700000100000L)));
        CodeSaveActivity activity = save(new Intent().putExtra(CodeSaveActivity.CODES, codes).putExtra(CodeSaveActivity.SN, "S2P720CD"));
        ListView list = activity.findViewById(R.id.codeList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, TestSupport.count(context, "recent_codes"));
        assertEquals("The processor fan does not turn.", text(activity, R.id.desc_value));
        // Picking the second item, code "9999", replaces the description shown for the first code.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Unknown code", text(activity, R.id.desc_value));

        // Gives any lookup time to finish. The stored model "My P720" must still be there
        // afterwards, which shows no lookup replaced it.
        for (int i = 0; i < 20; i++) {
            TestSupport.pause();
        }
        assertEquals("My P720", text(activity, R.id.otherModel));
        assertEquals("No", text(activity, R.id.war_val));
        assertEquals("My P720", system("S2P720CD")[0]);
    }

    @Test
    public void manualEntryPicksACodeAndSavesItWithTheSerial() {
        ManualCodeActivity activity = Robolectric.buildActivity(ManualCodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.man_code)).setText("01");
        ListView list = activity.findViewById(R.id.code_list);
        TestSupport.waitFor(5, () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0135", text(activity, R.id.cv_code));
        // Save stays disabled until a serial is typed.
        assertFalse(activity.findViewById(R.id.man_save).isEnabled());

        ((EditText) activity.findViewById(R.id.man_sn)).setText("PF1ABC23");
        activity.findViewById(R.id.man_save).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("0135", save.getStringExtra(CodeSaveActivity.CODE));
        assertEquals("PF1ABC23", save.getStringExtra(CodeSaveActivity.SN));
    }

    @Test
    public void systemsTabFillsInWarrantiesOpensDetailsAndDeletesOnSwipe() {
        // insert returns the row's id, which the details intent must carry. Warranty 0 marks this
        // system as expired.
        long expired = TestSupport.insert(context, "systems", "sn", "S2P720CD", "warranty", 0L);
        // This row's model "kept" must survive the tab's lookups.
        TestSupport.insert(context, "systems", "sn", "S1P520AB", "model", "kept", "warranty", 4070908800000L);
        TestSupport.insert(context, "recent_codes", "system", "S2P720CD", "code", "0135", "ts", 1700000000000L);
        // Tab 2 is the systems tab.
        Intent intent = new Intent(context, AcquisitionActivity.class).putExtra(AcquisitionActivity.TAB, 2);
        AcquisitionActivity activity = Robolectric.buildActivity(AcquisitionActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Position 0 is the S2P720CD row. The test waits until its warranty lookup has finished
        // and shown "No".
        TestSupport.waitFor(10, () -> list.findViewHolderForAdapterPosition(0) != null
                && "No".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sys_wnty)).getText().toString()));
        assertEquals("ThinkStation P720", system("S2P720CD")[0]);
        assertEquals("30BA0002US", system("S2P720CD")[1]);
        assertEquals("kept", system("S1P520AB")[0]);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(expired, details.getLongExtra(SystemDetailsActivity.ID, -1));

        // Swiping deletes the system along with its recent codes. The other system stays and the
        // list shrinks to one item.
        TestSupport.swipeLeft(list, 0);
        assertNull(system("S2P720CD"));
        assertNotNull(system("S1P520AB"));
        assertEquals(0, TestSupport.count(context, "recent_codes"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aWarrantyLookUpStillRunningWhenTheSystemsTabIsLeftIsStored() {
        TestSupport.insert(context, "systems", "sn", "S2P720CD", "warranty", 0L);
        List<Runnable> lookups = holdBackgroundTasks();
        Intent intent = new Intent(context, AcquisitionActivity.class).putExtra(AcquisitionActivity.TAB, 2);
        ActivityController<AcquisitionActivity> controller = Robolectric.buildActivity(AcquisitionActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is destroyed before the held lookup runs, yet its result must still reach
        // the database.
        controller.pause().stop().destroy();
        lookups.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ThinkStation P720", system("S2P720CD")[0]);
    }

    @Test
    public void aTypedCodeThatWasNotPickedCannotBeSaved() {
        ManualCodeActivity activity = Robolectric.buildActivity(ManualCodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.man_code)).setText("0135");
        ((EditText) activity.findViewById(R.id.man_sn)).setText("PF1ABC23");
        // Typing a whole code without picking it from the list leaves save disabled, even with a
        // serial.
        assertFalse(activity.findViewById(R.id.man_save).isEnabled());
    }
}
