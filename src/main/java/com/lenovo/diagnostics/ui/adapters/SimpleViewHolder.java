package com.lenovo.diagnostics.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implementation of the custom view holder, used for recycle view
 */
class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener , View.OnLongClickListener{
    /**
     * views[i] is the child with id to[i], or null when the layout has no such id.
     */
    View[] views;
    private ItemClickListener clickListener;
    /**
     * Constructor
     *
     * @param view  the view
     * @param to    array of component IDs
     */
    SimpleViewHolder(View view, int[] to) {
        super(view);
        views = new View[to.length];
        for (int i=0; i<to.length; i++) {
            views[i] = view.findViewById(to[i]);
        }
        // Handlers go on the whole row. They forward nothing until setItemClickListener is called.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }
    /**
     * Method to set the listener to the component
     * @param listener  the listener to set
     */
    void setItemClickListener(final ItemClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The position is read at click time and can be NO_POSITION (-1) when the item is no
            // longer bound.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
    @Override
    public boolean onLongClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view, getAdapterPosition(), true);
        }
        // Returning true consumes the long press, so no plain click follows it.
        return true;
    }
}
