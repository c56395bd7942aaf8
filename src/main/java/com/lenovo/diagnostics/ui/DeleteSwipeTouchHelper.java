package com.lenovo.diagnostics.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.diagnostics.R;

/**
 * Swipe-to-delete callback: drags are refused, and a swipe passes the adapter position to
 * handleDelete. While swiping, a red background with a remove icon is drawn beneath the row.
 */
public abstract class DeleteSwipeTouchHelper extends ItemTouchHelper.SimpleCallback {

    // we want to cache these and not allocate anything repeatedly in the onChildDraw method
    private Drawable background;
    private Drawable xMark;
    private int xMarkMargin;

    public DeleteSwipeTouchHelper(Context context, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        background = new ColorDrawable(Color.RED);
        // The icon is tinted white once here. If the drawable is missing, tinting is skipped.
        xMark = ContextCompat.getDrawable(context, R.drawable.ic_remove);
        if (xMark != null) {
            xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        xMarkMargin = (int) context.getResources().getDimension(R.dimen.ic_remove_margin);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        handleDelete(viewHolder.getAdapterPosition(),viewHolder);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // A position of NO_POSITION means the holder is no longer bound to an item, so
        // nothing is drawn for it.
        View itemView = viewHolder.itemView;

        // not sure why, but this method get's called for viewholder that are already swiped away
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            // not interested in those
            return;
        }

        // draw red background
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        // The red area runs from right + dX to the right edge. For example, dX = -120 on a row
        // ending at 1080 covers 960 to 1080.
        background.draw(c);

        // draw x mark
        if (dX < 0) {
            // The icon sits xMarkMargin in from the right edge, centred vertically, and is drawn
            // only on leftward swipes.
            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = xMark.getIntrinsicWidth();
            int intrinsicHeight = xMark.getIntrinsicHeight();

            int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
            int xMarkRight = itemView.getRight() - xMarkMargin;
            int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int xMarkBottom = xMarkTop + intrinsicHeight;
            xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

            xMark.draw(c);
        }

        // The super call moves the row after the background is painted underneath it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Remove the item in the ViewHolder of the given position
     *
     * @param pos Item position
     * @param vh ViewHolder being removed
     */
    public abstract void handleDelete(int pos,RecyclerView.ViewHolder vh);
}
