/*
 * Checks which code list the controller ends up with after an app start. Before each test a fresh
 * server is started and the request client is pointed at it. startApp then runs the app's start
 * again and pumps the main looper so the version request, any download and their posted callbacks
 * finish. The cases cover the server being down (bundled list, version 2.7), a greater version 2.9
 * that is downloaded and stored, an equal version that changes nothing, and a locale change to
 * German.
 */
package com.lenovo.diagnostics.controllers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.TestSupport;
import com.lenovo.diagnostics.models.Code;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The code list from the app's start: bundled codes, the update from the codes service, and a
 * locale change.
 */
@RunWith(RobolectricTestRunner.class)
public class CodesTest {
    /**
     * A new server for each test, stopped after it.
     */
    private StandInServer services;
    private Application app;
    private SharedPreferences prefs;
    private DiagnosticCodeController controller;

    @Before
    public void startServices() throws Exception {
        // Also sets the system property that the request client reads, so the app's requests go to
        // this server.
        services = TestSupport.startServices();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The controller instance held by the app, so the assertions see what the app loaded.
        controller = LenovoPCDiagnostics.getController(DiagnosticCodeController.class);
    }

    @After
    public void stopServices() {
        services.stop();
    }

    /**
     * Lets the version request and any download finish.
     */
    private static void settle() {
        // 25 pauses of about 20 ms each, with the main looper run after each; there is no
        // condition to wait on, so slower work would fail the test.
        for (int i = 0; i < 25; i++) {
            TestSupport.pause();
        }
    }

    /**
     * The app was created before the test started services, so its start runs again here.
     */
    private void startApp() {
        // onCreate is called again on the existing application object.
        app.onCreate();
        settle();
    }

    @Test
    public void appStartLoadsTheBundledCodesOfTheLocaleAndRecordsTheVersion() {
        // With the server down, the version request fails and is only logged, so just the bundled
        // list is in use.
        services.stop();
        startApp();
        assertEquals("2.7", prefs.getString(LenovoPCDiagnostics.CODES_VERSION, null));
        assertEquals(9, controller.getCodes().size());
        assertEquals("The processor fan does not turn.", controller.getCode("0135").description);
        // Code 0E77 exists only in the downloaded list.
        assertNull(controller.getCode("0E77"));
        // This preference is set only after a download.
        assertNull(prefs.getString("downloadCodesVersion", null));
    }

    @Test
    public void aGreaterServerVersionDownloadsStoresAndUsesTheCodes() {
        startApp();
        assertEquals("2.9", prefs.getString("downloadCodesVersion", null));
        assertEquals(3, controller.getCodes().size());
        assertNotNull(controller.getCode("0E77"));
        // The stored file is named after the locale code en_US.
        assertTrue(new File(app.getFilesDir(), "codes_en_US.json").isFile());

        // the next start reads the stored copy, with the service down
        services.stop();
        // A second start with the server down must use the stored copy, not the bundled one.
        startApp();
        assertEquals(3, controller.getCodes().size());
        assertEquals("The processor fan does not turn (updated list).", controller.getCode("0135").description);
        // Source arrays survive the write and read round trip, checked here at index 1.
        assertEquals("Fan cable", controller.getCode("0135").srcs[1]);
    }

    @Test
    public void aVersionThatIsNotGreaterChangesNothing() {
        // Equal to the bundled 2.7, so the version is not greater.
        services.setVersion("2.7");
        startApp();
        assertNull(prefs.getString("downloadCodesVersion", null));
        assertEquals(9, controller.getCodes().size());
        // exists() is false for both a file and a directory, so nothing at all was written.
        assertFalse(new File(app.getFilesDir(), "codes_en_US.json").exists());
    }

    @Test
    public void aLocaleChangeDropsTheDownloadedVersionReadsTheNewLocaleAndChecksAgain() {
        startApp();
        assertNotNull(controller.getCode("0E77"));
        // Set before the locale change, so the check that follows it sees 2.8.
        services.setVersion("2.8");

        RuntimeEnvironment.setQualifiers("de-rDE");
        // The receiver is taken from the controller by reflection and given the broadcast
        // directly.
        BroadcastReceiver receiver = ReflectionHelpers.getField(controller, "mLangReceiver");
        receiver.onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
        // the bundled German codes are read at once
        assertNull(prefs.getString("downloadCodesVersion", null));
        assertEquals(9, controller.getCodes().size());

        // 2.8 is below the 2.9 downloaded for English, but above the bundled 2.7
        settle();
        // 2.8 is compared with the German bundled version, not with the 2.9 downloaded for
        // English, so it is downloaded.
        assertEquals("2.8", prefs.getString("downloadCodesVersion", null));
        assertEquals(2, controller.getCodes().size());
        Code code = controller.getCode("0E78");
        // The entry carries the German category description.
        assertEquals("Netzteil", code.catDescription);
        assertTrue(new File(app.getFilesDir(), "codes_de_DE.json").isFile());
    }
}
