/*
 * A text view that adds no behaviour to the AppCompat text view; its three constructors hand their
 * arguments unchanged to the matching superclass constructors.
 */
package com.lenovo.diagnostics.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Severity TextView
 */

public class SeverityTextView extends AppCompatTextView {

    public SeverityTextView(Context context) {
        super(context);
    }

    public SeverityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeverityTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
