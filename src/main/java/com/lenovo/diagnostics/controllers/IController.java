package com.lenovo.diagnostics.controllers;

import android.content.Context;

/**
 * Lifecycle contract the application drives: onStart at creation and onStop at termination.
 */
public interface IController {

    void onStart(Context applicationContext);
    void onStop();
}
