/*
 * Binds cursor rows to RecyclerView items by pairing column names with view ids in the same order.
 * The constructor turns those names into column indexes once. onCreateViewHolder inflates the
 * layout and lets SimpleViewHolder find one view per id, and each bind writes column i into view
 * i. Clicks go from SimpleViewHolder to this adapter, which turns the position into an item id and
 * passes it to the ItemClickIDListener set through setItemClickIDListener.
 */
package com.lenovo.diagnostics.ui.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.diagnostics.ui.views.SeverityImageView;

/**
 * Recreation of SimpleCursorAdapter for RecyclerView.Adapter
 */
public class SimpleCursorRecyclerAdapter extends CursorRecyclerAdapter<SimpleViewHolder> implements ItemClickListener {
    private int mLayout;
    private int[] mTo;
    private int[] mFrom;
    private ItemClickIDListener mListener;

    /**
     * Constructor
     *
     * @param layout        the layout resource
     * @param c             the cursor
     * @param from          the columns to use
     * @param to            the item ids of components
     */
    public SimpleCursorRecyclerAdapter(int layout, Cursor c, String[] from, int[] to) {
        super(c);
        mLayout = layout;
        mTo = to;
        // Column indexes are fixed from this first cursor. from and to must have the same length,
        // since view i is filled from column i.
        findColumns(c, from);
    }
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new SimpleViewHolder(v, mTo);
    }
    @Override
    public final void onBindViewHolder(SimpleViewHolder holder, Cursor cursor) {
        int count = mTo.length;
        int[] from = mFrom;
        // Makes this adapter the holder's click target on each bind, so clicks reach onClick here.
        holder.setItemClickListener(this);
        for (int i = 0; i < count; i++) {
            // TextViews get the column as a string and SeverityImageViews get it as an int code; a
            // view of any other type is left unchanged.
            if (holder.views[i] instanceof TextView) {
                ((TextView) holder.views[i]).setText(cursor.getString(from[i]));
            } else if (holder.views[i] instanceof SeverityImageView) {
                ((SeverityImageView) holder.views[i]).setSeverityCode(cursor.getInt(from[i]));
            }
        }
    }
    private void findColumns(Cursor c, String[] from) {
        if (c != null) {
            int count = from.length;
            // Keeps the existing index array when the number of names matches; for example, three
            // names reuse a three-slot array.
            if (mFrom == null || mFrom.length != count) {
                mFrom = new int[count];
            }
            for (int i = 0; i < count; i++) {
                // A column name the cursor lacks makes getColumnIndexOrThrow throw
                // IllegalArgumentException.
                mFrom[i] = c.getColumnIndexOrThrow(from[i]);
            }
        } else {
            mFrom = null;
        }
    }
    @Override
    public void onClick(View view, int pos, boolean isLong) {
        // With no listener set, clicks are dropped.
        if (mListener != null) {
            mListener.onClick(getItemId(pos), isLong);
        }
    }
    /**
     * Method to set the action listener
     *
     * @param listener   the listener
     */
    public void setItemClickIDListener(final ItemClickIDListener listener) {
        this.mListener = listener;
    }
}
