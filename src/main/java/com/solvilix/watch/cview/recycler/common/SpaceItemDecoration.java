/*
 * Adds a fixed gap between RecyclerView items laid out by a LinearLayoutManager, with the same gap
 * before the first item and after every item.
 */
package com.solvilix.watch.cview.recycler.common;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的Item之间固定间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    private int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any other layout manager leaves all offsets at zero.
        if (manager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) manager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Each item gets the gap after itself and only position 0 also gets one before, so
                // with spacing 8 and three items both edges and both inner gaps are each 8, not
                // 16.
                outRect.right = spacing;
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = spacing;
                } else {
                    outRect.left = 0;
                }
            } else {
                // Vertical lists apply the same rule with bottom and top.
                outRect.bottom = spacing;
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = spacing;
                } else {
                    outRect.top = 0;
                }
            }
        }
    }
}
