/*
 * Lays the picker rows out vertically and restyles each row by its distance from the vertical
 * middle, shrinking the indicator away from the centre and highlighting the centred row. Rows are
 * restyled whenever a child is laid out and after every vertical scroll. For the first and last
 * rows, start and end are corrected by a third of the RecyclerView height, which removes the
 * padding that NumberPicker's decoration adds, so those rows are measured by their own centres.
 * centerOn waits for the next global layout and then scrolls by whole rows.
 */
package com.solvilix.watch.cview.np;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

class CenterLayoutManager extends LinearLayoutManager {
  private OrientationHelper orientationHelper;
  private RecyclerView recyclerView;

  public CenterLayoutManager(Context context, RecyclerView recyclerView) {
    super(context);
    // Set here too, so that centerOn works before the picker is attached to a window.
    this.recyclerView = recyclerView;
    // Always a vertical helper, matching the vertical-only scrolling in scrollVerticallyBy.
    orientationHelper = OrientationHelper.createVerticalHelper(this);
  }

  /**
   * The cast requires every child to be bound by NumberPickerAdapter.
   */
  private void applyItemStyle(View itemView, float scale, boolean selected) {
    NumberPickerAdapter.ViewHolder holder =
        (NumberPickerAdapter.ViewHolder) recyclerView.getChildViewHolder(itemView);
    holder.setHighlighted(scale, selected);
  }

  // shrinks from 1.0 at the center down to 0.4 at 80% of half the height
  private float calculateScale(View view) {
    float maxScale = 1.0f;
    float minScale = 0.4f;
    float recyclerCenter = getHeight() / 2.0f;

    float range = recyclerCenter * 0.8f;
    float itemCenter = (getItemEnd(view) + getItemStart(view)) / 2.0f;
    float distance = recyclerCenter - itemCenter;
    distance = Math.min(range, Math.abs(distance));
    // Example: height 500 gives a centre of 250 and a range of 200. A row centred at 150 is 100
    // away, giving -0.6 * 0.5 + 1 = 0.7, and any row 200 or more away gets 0.4.
    return (minScale - maxScale) * distance / range + maxScale;
  }

  /**
   * The last row's decorated end includes the bottom spacing of one third of the height, which is
   * subtracted here.
   */
  private int getItemEnd(View v) {
    int pos = recyclerView.getChildAdapterPosition(v);
    int space = recyclerView.getMeasuredHeight() / 3;
    if (pos == getItemCount() - 1) {
      return orientationHelper.getDecoratedEnd(v) - space;
    }
    return orientationHelper.getDecoratedEnd(v);
  }

  private int getItemStart(View v) {
    int pos = recyclerView.getChildAdapterPosition(v);
    int space = recyclerView.getMeasuredHeight() / 3;
    if (pos == 0) {
      return orientationHelper.getDecoratedStart(v) + space;
    }
    return orientationHelper.getDecoratedStart(v);
  }

  /**
   * Uses the decorated bounds, padding included, and a half-open interval, so a boundary exactly
   * at the middle belongs to the lower row. Returns -1 when no child covers the middle, for
   * example when there are no children.
   */
  public int findCenterPosition() {
    int middlePosition = getHeight() / 2;
    for (int i = 0; i < getChildCount(); ++i) {
      View child = getChildAt(i);
      int childStart = orientationHelper.getDecoratedStart(child);
      int childEnd = orientationHelper.getDecoratedEnd(child);
      if (childStart <= middlePosition && middlePosition < childEnd) {
        return recyclerView.getChildAdapterPosition(child);
      }
    }
    return -1;
  }

  /**
   * Runs once, after the next global layout, so that children and their heights exist. It assumes
   * rows of equal height: selected 5, current 2 and a 60px row give a scroll of 180px. With no
   * children, a third of the height is used as the row height.
   */
  public void centerOn(final int selectedIndex) {
    this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int currentIndex = findCenterPosition();
            int space = recyclerView.getMeasuredHeight() / 3;
            int cellHeight = (recyclerView.getChildCount() != 0)
                ? recyclerView.getChildAt(0).getHeight() : space;
            int scrollBy = (selectedIndex - currentIndex) * cellHeight;
            recyclerView.scrollBy(0, scrollBy);
          }
        });
  }

  @Override public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
    super.layoutDecoratedWithMargins(child, left, top, right, bottom);
    int recyclerCenter = recyclerView.getHeight() / 2;
    // Top and bottom are the decorated bounds, and both ends count, so a row touching the centre
    // line is highlighted.
    boolean selected = (top <= recyclerCenter && bottom >= recyclerCenter);
    applyItemStyle(child, calculateScale(child), selected);
  }

  @Override public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
    // A horizontal orientation returns 0, so no scroll is applied.
    if (getOrientation() == VERTICAL) {
      int delta = super.scrollVerticallyBy(dy, recycler, state);
      int currentIndex = findCenterPosition();
      for (int i = 0; i < getChildCount(); i++) {
        View view = getChildAt(i);
        boolean selected = (currentIndex == recyclerView.getChildAdapterPosition(view));
        applyItemStyle(view, calculateScale(view), selected);
      }
      return delta;
    }
    return 0;
  }

  @Override public void onAttachedToWindow(RecyclerView view) {
    super.onAttachedToWindow(view);
    // Replaces the reference from the constructor with the view this manager is now attached to.
    this.recyclerView = view;
  }
}
