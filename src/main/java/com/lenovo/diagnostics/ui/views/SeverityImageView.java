/*
 * Maps a numeric severity code onto one of five drawables. Callers pass the code to
 * setSeverityCode instead of a resource id, and the matched values are the severity constants of
 * the database helper.
 */
package com.lenovo.diagnostics.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.util.DiagDBHelper;

/**
 * ImageView for severity codes
 */

public class SeverityImageView extends AppCompatImageView {

    public SeverityImageView(Context context) {
        super(context);
    }

    public SeverityImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeverityImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Codes 0, 3, 6 and 9 pick the catastrophic, error, warning and information icons; any other
     * value, such as 1 or -1, falls through to the unknown icon.
     */
    public void setSeverityCode(int severityCode){
        switch (severityCode){
            case DiagDBHelper.CATASTROPHIC:
                super.setImageResource(R.drawable.catastrophic);
                break;
            case DiagDBHelper.ERROR:
                super.setImageResource(R.drawable.error);
                break;
            case DiagDBHelper.WARNING:
                super.setImageResource(R.drawable.warning);
                break;
            case DiagDBHelper.INFO:
                super.setImageResource(R.drawable.information);
                break;
            default: super.setImageResource(R.drawable.unknown);
        }
    }
}
