/*
 * Snaps the picker so that the row whose centre is nearest the middle of the container comes to
 * rest exactly there. Row bounds get the same one-third-height padding correction used by the
 * layout manager, which reads the RecyclerView stored in attachToRecyclerView, so attaching must
 * come first. On a fling, SnapHelper converts the velocity into a distance, which is divided by
 * the average row span to count the rows to jump, then added to the current centre row and clamped
 * to the list. Orientation helpers are created on first use and reused.
 */
package com.solvilix.watch.cview.np;

import android.graphics.PointF;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class CenterSnapHelper extends SnapHelper {
  private OrientationHelper verticalHelper;
  private OrientationHelper horizontalHelper;
  private RecyclerView recyclerView;

  /**
   * Uses whichever axis has the larger distance. Example: 900px over a 60px average row rounds to
   * a jump of 15 rows.
   */
  private int calculateFlingDistance(RecyclerView.LayoutManager layoutManager,
      OrientationHelper helper, int velocityX, int velocityY) {
    int[] distances = calculateScrollDistance(velocityX, velocityY);
    float distancePerChild = computeDistancePerChild(layoutManager, helper);
    if (distancePerChild <= 0) {
      return 0;
    }
    int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
    return Math.round(distance / distancePerChild);
  }

  /**
   * A positive result means the row's centre lies past the container centre. The centre is inside
   * the padding when the layout manager clips to padding, and otherwise half of the end edge.
   */
  private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView,
      OrientationHelper helper) {
    // Example: the first row starts at 0 with a decorated height of 160 and padding of 100, so
    // start is 100, size is 60 and centre is 130, which is the middle of the row itself.
    int childCenter = getItemStart(targetView, helper) + (getItemSize(targetView, helper) / 2);
    int containerCenter;
    if (layoutManager.getClipToPadding()) {
      containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    } else {
      containerCenter = helper.getEnd() / 2;
    }
    return childCenter - containerCenter;
  }

  /**
   * Reads the adapter's item count, so an adapter must be set.
   */
  private int getItemEnd(OrientationHelper helper, View v) {
    int pos = recyclerView.getChildAdapterPosition(v);
    int space = recyclerView.getMeasuredHeight() / 3;
    if (pos == recyclerView.getAdapter().getItemCount() - 1) {
      return helper.getDecoratedEnd(v) - space;
    }
    return helper.getDecoratedEnd(v);
  }

  private int getItemSize(View v, OrientationHelper helper) {
    int pos = recyclerView.getChildAdapterPosition(v);
    int space = recyclerView.getMeasuredHeight() / 3;
    // The first and last rows each carry padding on only one side, so a single third of the height
    // is removed from them.
    if (pos == 0 || pos == recyclerView.getAdapter().getItemCount() - 1) {
      return helper.getDecoratedMeasurement(v) - space;
    }
    return helper.getDecoratedMeasurement(v);
  }

  /**
   * Returns null when there are no children. Comparison is strict, so on a tie the earlier child
   * is kept.
   */
  private View findCenterView(RecyclerView.LayoutManager layoutManager,
      OrientationHelper helper) {
    int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return null;
    }
    View closestChild = null;
    final int center;
    if (layoutManager.getClipToPadding()) {
      center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
    } else {
      center = helper.getEnd() / 2;
    }
    int absClosest = Integer.MAX_VALUE;
    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.getChildAt(i);
      int childCenter = getItemStart(child, helper) + (getItemSize(child, helper) / 2);
      int absDistance = Math.abs(childCenter - center);
      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }
    return closestChild;
  }

  /**
   * Average span of one row across the visible adapter positions, with the end padding excluded.
   * Example: positions 3 to 7 spanning 0 to 300 give 300 / 5 = 60. The result is 1 when there are
   * no children, no valid positions or a zero span.
   */
  private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager,
      OrientationHelper helper) {
    View minPosView = null;
    View maxPosView = null;
    int minPos = Integer.MAX_VALUE;
    int maxPos = Integer.MIN_VALUE;
    int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return 1f;
    }
    for (int i = 0; i < childCount; i++) {
      View child = layoutManager.getChildAt(i);
      int pos = layoutManager.getPosition(child);
      if (pos == RecyclerView.NO_POSITION) {
        continue;
      }
      if (pos < minPos) {
        minPos = pos;
        minPosView = child;
      }
      if (pos > maxPos) {
        maxPos = pos;
        maxPosView = child;
      }
    }
    if (minPosView == null || maxPosView == null) {
      return 1f;
    }
    int start = Math.min(getItemStart(minPosView, helper), getItemStart(maxPosView, helper));
    int end = Math.max(getItemEnd(helper, minPosView), getItemEnd(helper, maxPosView));
    int distance = end - start;
    if (distance == 0) {
      return 1f;
    }
    return 1f * distance / ((maxPos - minPos) + 1);
  }

  private int getItemStart(View v, OrientationHelper helper) {
    int pos = recyclerView.getChildAdapterPosition(v);
    int space = recyclerView.getMeasuredHeight() / 3;
    if (pos == 0) {
      return helper.getDecoratedStart(v) + space;
    }
    return helper.getDecoratedStart(v);
  }

  private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
    if (horizontalHelper == null) {
      horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
    }
    return horizontalHelper;
  }

  private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
    if (verticalHelper == null) {
      verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
    }
    return verticalHelper;
  }

  @Override public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager,
      int velocityX, int velocityY) {
    // The layout manager must say which way positions grow; LinearLayoutManager does.
    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
      return RecyclerView.NO_POSITION;
    }
    int itemCount = layoutManager.getItemCount();
    if (itemCount == 0) {
      return RecyclerView.NO_POSITION;
    }
    View currentCenterView = findSnapView(layoutManager);
    if (currentCenterView == null) {
      return RecyclerView.NO_POSITION;
    }
    int currentPos = layoutManager.getPosition(currentCenterView);
    if (currentPos == RecyclerView.NO_POSITION) {
      return RecyclerView.NO_POSITION;
    }
    RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
        (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
    // A negative component toward the last item means positions grow against that axis, so the
    // jump is negated.
    PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
    if (vectorForEnd == null) {
      return RecyclerView.NO_POSITION;
    }
    int hDeltaJump;
    if (layoutManager.canScrollHorizontally()) {
      hDeltaJump = calculateFlingDistance(layoutManager, getHorizontalHelper(layoutManager), velocityX,
          0);
      if (vectorForEnd.x < 0) {
        hDeltaJump = -hDeltaJump;
      }
    } else {
      hDeltaJump = 0;
    }
    int vDeltaJump;
    if (layoutManager.canScrollVertically()) {
      vDeltaJump = calculateFlingDistance(layoutManager, getVerticalHelper(layoutManager), 0,
          velocityY);
      if (vectorForEnd.y < 0) {
        vDeltaJump = -vDeltaJump;
      }
    } else {
      vDeltaJump = 0;
    }
    // When both axes can scroll, the vertical jump is used.
    int deltaJump = layoutManager.canScrollVertically() ? vDeltaJump : hDeltaJump;
    if (deltaJump == 0) {
      // With no jump the fling is not intercepted here, and the snap to the nearest row happens
      // once scrolling stops.
      return RecyclerView.NO_POSITION;
    }
    int targetPos = currentPos + deltaJump;
    // Example: current row 2 with a jump of -5 gives -3, which is clamped to 0.
    if (targetPos < 0) targetPos = 0;
    if (targetPos >= itemCount) targetPos = itemCount - 1;
    return targetPos;
  }

  /**
   * Vertical is checked first; a manager that scrolls in neither direction gets no snap.
   */
  @Override public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    if (layoutManager.canScrollVertically()) {
      return findCenterView(layoutManager, getVerticalHelper(layoutManager));
    } else if (layoutManager.canScrollHorizontally()) {
      return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
    }
    return null;
  }

  @Override public void attachToRecyclerView(RecyclerView recyclerView) {
    super.attachToRecyclerView(recyclerView);
    // Stored after super attaches, so the row-bound helpers can read the RecyclerView's height and
    // adapter.
    this.recyclerView = recyclerView;
  }

  /**
   * Holds the x and y distances; an axis that cannot scroll gets 0.
   */
  @Override public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager,
      View targetView) {
    int[] out = new int[2];
    if (layoutManager.canScrollHorizontally()) {
      out[0] = distanceToCenter(layoutManager, targetView,
          getHorizontalHelper(layoutManager));
    } else {
      out[0] = 0;
    }
    if (layoutManager.canScrollVertically()) {
      out[1] = distanceToCenter(layoutManager, targetView,
          getVerticalHelper(layoutManager));
    } else {
      out[1] = 0;
    }
    return out;
  }
}
