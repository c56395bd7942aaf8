/*
 * Turns a warranty end time in epoch milliseconds, given as text, into a status: yes while that
 * time is still ahead of the clock, no once it has passed, unknown when it is not positive.
 */
package com.lenovo.diagnostics.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lenovo.diagnostics.R;

/**
 * Text view for displaying warranty status
 */

public class WarrantyTextView extends AppCompatTextView {

    public WarrantyTextView(Context context) {
        super(context);
    }

    public WarrantyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WarrantyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        long warrantyDate = 0;
        try {
            warrantyDate = Long.parseLong(text.toString());
        } catch (Exception e) {
            super.setText("---", type);
        }

        // Zero and negative values take this branch, as does the 0 that stays in place when
        // parsing fails.
        if(warrantyDate < 1) {
            super.setText(getResources().getString(R.string.unkn), type);
        } else {
            // The clock is read only when the text is set, so the shown status does not change
            // later on its own.
            String status = warrantyDate < System.currentTimeMillis() ?
                    getResources().getString(R.string.no) :
                    getResources().getString(R.string.yes);
            super.setText(status, type);
        }
    }
}
