package com.lenovo.diagnostics.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Provides orientation locking helper methods.
 */

public class OrientationUtils {
    /**
     * Package-private, so code in the same package can still construct it.
     */
    OrientationUtils() {} // Stub. Not meant to be instantiated.

    /**
     * Locks the activity in its current orientation.
     * @param activity The activity to lock.
     */
    public static void lockOrientation(Activity activity) {
        // Combines display rotation with the configuration orientation to pick a fixed requested
        // orientation.
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        switch (rotation) {
            // Landscape is reversed at 180 and 270, portrait at 90 and 180, which also holds for a
            // device whose natural orientation is landscape.
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                // Any other configuration orientation requests nothing, so the activity stays
                // unlocked.
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(rotation == Surface.ROTATION_180 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(rotation == Surface.ROTATION_90 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

    public static void unlockOrientation(Activity activity) {
        // Lets the user's rotation setting decide again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
