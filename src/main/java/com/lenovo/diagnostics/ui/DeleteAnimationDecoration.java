package com.lenovo.diagnostics.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Paints red over the gap that opens while the item animator closes up the list after a removal.
 */
public class DeleteAnimationDecoration  extends RecyclerView.ItemDecoration {
    private boolean initiated;

    private Drawable background;

    private void init()
    {
        background = new ColorDrawable(Color.RED);
        initiated = true;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        // The drawable is created on the first draw and reused for every frame after that.
        if (!initiated)
            init();

        //only if animation is in progress
        if (parent.getItemAnimator().isRunning())
        {
            // some items might be animating down and some items might be animating up to close the gap left by the removed item
            // this is not exclusive, both movement can be happening at the same time
            // to reproduce this leave just enough items so the first one and the last one would be just a little off screen
            // then remove one from the middle

            // find first child with translationY > 0
            // and last one with translationY < 0
            // we're after a rect that is not covered in recycler-view views at this point in time
            View lastViewComingDown = null;
            View firstViewComingUp = null;

            // this is fixed
            int left = 0;
            int right = parent.getWidth();

            // this we need to find out
            int top = 0;
            int bottom = 0;

            // find relevant translating views
            int childCount = parent.getLayoutManager().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getLayoutManager().getChildAt(i);
                // A negative translationY means the view is above its final spot and moving down.
                // The last such view bounds the gap from above, and the first view moving up
                // bounds it from below.
                if (child.getTranslationY() < 0) {
                    // view is coming down
                    lastViewComingDown = child;
                } else if (child.getTranslationY() > 0) {
                    // view is coming up
                    if (firstViewComingUp == null) {
                        firstViewComingUp = child;
                    }
                }
            }

            // Example: the last view coming down has bottom 300 and translationY -100, so the gap
            // starts at 200. The first view coming up has top 300 and translationY 80, so the gap
            // ends at 380.
            if (lastViewComingDown != null && firstViewComingUp != null) {
                // views are coming down AND going up to fill the void
                top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            } else if (lastViewComingDown != null) {
                // views are going down to fill the void
                top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                bottom = lastViewComingDown.getBottom();
            } else if (firstViewComingUp != null) {
                // views are coming up to fill the void
                top = firstViewComingUp.getTop();
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            }

            // When no child is translating, top and bottom both stay 0 and the rectangle has no
            // height.
            background.setBounds(left, top, right, bottom);
            background.draw(c);
        }

        super.onDraw(c, parent, state);
    }
}
