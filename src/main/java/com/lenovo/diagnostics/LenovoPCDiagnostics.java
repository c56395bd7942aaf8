/*
 * Application subclass that starts and stops a fixed set of controllers for the whole process. On
 * creation it records the bundled codes version in default preferences, then calls onStart on each
 * registered controller with the application context; on terminate it calls onStop on each. The
 * controller list is static and is filled once by a static block. getController returns the first
 * controller whose class is assignable to the requested type, so other code can reach a controller
 * without holding a reference to it.
 */
package com.lenovo.diagnostics;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.diagnostics.controllers.DiagnosticCodeController;
import com.lenovo.diagnostics.controllers.IController;

import java.util.ArrayList;
import java.util.List;

public class LenovoPCDiagnostics extends Application {
    public static final String CODES_VERSION = "codesVersion";

    private static final String CURRENT_CODES_VERSION = "2.7";

    private static List<IController> controllers = new ArrayList<IController>();

    //static block used to add controllers to configure locally
    static {
        controllers.add(new DiagnosticCodeController());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is written only when the stored one differs; on first run the empty default
        // fails the match and the version is stored. The controllers read this key while they
        // start, so this write must come before the loop below.
        if (!CURRENT_CODES_VERSION.equals(prefs.getString(CODES_VERSION, ""))) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(CODES_VERSION, CURRENT_CODES_VERSION);
            edit.apply();
        }

        for (IController controller : controllers) {
            controller.onStart(getApplicationContext());
        }
    }

    /**
     * Linear scan over the list; returns null when no registered controller is of the requested
     * type.
     */
    public static <T extends IController> T getController(Class<T> aClass) {
        for (IController controller : controllers)
            if (aClass.isAssignableFrom(controller.getClass()))
                return aClass.cast(controller);
        return null;
    }

    @Override
    public void onTerminate() {
        for (IController controller : controllers)
            controller.onStop();
        super.onTerminate();
    }
}
