/*
 * Shows a millisecond timestamp, given as the view's text, as a short date and time in the default
 * locale. Any text that does not parse as a long, null included, is replaced by the not-applicable
 * string.
 */
package com.lenovo.diagnostics.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lenovo.diagnostics.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Text view for displaying dates
 */

public class DateTextView extends AppCompatTextView {

    /**
     * Short date plus short time, built once for each view instance and reused by every setText
     * call.
     */
    private DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public DateTextView(Context context) {
        super(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            long ticks = Long.parseLong(text.toString());
            Date d = new Date(ticks);
            super.setText(sdf.format(d), type);
        } catch (Exception e) {
            super.setText(getResources().getString(R.string.not_applicable), type);
        }
    }
}
