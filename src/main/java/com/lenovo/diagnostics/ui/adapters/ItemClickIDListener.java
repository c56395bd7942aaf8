package com.lenovo.diagnostics.ui.adapters;

/**
 * Interface through which activity deals with cursor adapter item clicks
 */
public interface ItemClickIDListener {
    /**
     * Method that handles an item click
     *
     * @param dbID      database ID
     * @param isLong    is it a long click
     */
    void onClick(long dbID, boolean isLong);
}
