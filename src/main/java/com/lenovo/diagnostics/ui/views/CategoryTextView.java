/*
 * A text view that adds no behaviour to the AppCompat text view; each of its three constructors
 * passes its arguments unchanged to the matching superclass constructor.
 */
package com.lenovo.diagnostics.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Category TextView
 */

class CategoryTextView extends AppCompatTextView {

    public CategoryTextView(Context context) {
        super(context);
    }

    public CategoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
