package com.lenovo.diagnostics.ui.adapters;

import android.view.View;

/**
 * Interface through which adapter deals with internal adapter views item clicks
 */
public interface ItemClickListener {
    /**
     * Method that handles an item click
     *
     * @param view  the list view element that is being clicked
     * @param pos   the position of the element in the list
     * @param isLong is it a long click
     */
    void onClick(View view, int pos, boolean isLong);
}
