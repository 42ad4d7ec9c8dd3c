/*
 * Wraps a horizontal RecyclerView in a FrameLayout so it pages one item at a time. PagerSnapHelper
 * snaps drags and flings, and programmatic scrolls centre the target page. A clickable mask view
 * stacked over the list works with the scrollEnabled flag to decide whether the user can drag.
 * When scrolling is disabled, setCurrentItem still moves pages by raising the mask for the length
 * of the scroll. The scroll listener lowers the mask once motion goes idle and reports each newly
 * settled page to the OnPageChangeListener.
 */
package com.solvilix.watch.cview.vp;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    /**
     * Created in initChildren; constructing it also assigns layoutManager as a side effect.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Added after recyclerView so it lies on top of the list. While VISIBLE it covers the whole
     * list, and the layout manager reports horizontal scrolling as allowed.
     */
    private View mask;

    /**
     * Read by PagerLayoutManager; it only limits the user's drags, since setCurrentItem still
     * scrolls by raising the mask.
     */
    private boolean scrollEnabled = true;

    private OnPageChangeListener pageChangeListener;

    public ViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildren(context);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the two internal children pass this check, so children declared in XML or added by
        // callers throw. FrameLayout's two-argument addView also lands here, which is why
        // recyclerView and mask must be assigned before they are added.
        if (child != recyclerView && child != mask) {
            throw new IllegalArgumentException("ViewPager do not support addView");
        }
        super.addView(child, index, params);
    }

    private void initChildren(Context context) {

        // Must be assigned before addView, since the override above compares against this field.
        recyclerView = new PagerRecyclerView(context);
        addView(recyclerView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mask = new View(context);
        // click to consume event
        mask.setClickable(true);
        mask.setVisibility(GONE);
        addView(mask, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getCurrentItem() {
        // Returns -1 while no page is fully on screen, e.g. partway through a swipe between two
        // pages.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        log("get current item: " + position);
        return position;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setCurrentItem(int position) {
        log("set current item: " + position);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A null adapter makes this a logged no-op, while an index outside 0..itemCount-1 throws.
        if (adapter == null) {
            log("adapter is null");
            return;
        }
        if (position < 0 || position >= adapter.getItemCount()) {
            log("position out of range");
            throw new IllegalArgumentException("position out of range");
        }
        // RecyclerView routes this to PagerLayoutManager.smoothScrollToPosition below.
        recyclerView.smoothScrollToPosition(position);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void showMask() {
        mask.setVisibility(VISIBLE);
    }

    private void hideMask() {
        mask.setVisibility(GONE);
    }

    private static void log(String msg) {
        Log.i("BayViewPager", msg);
    }

    public void setScrollEnable(boolean scrollEnable) {
        log("set scroll enable: " + scrollEnable);
        // Disabling does not hide a mask that is already shown; the scroll listener does that at
        // the next idle.
        this.scrollEnabled = scrollEnable;
    }

    /** interfaces **/

    public interface OnPageChangeListener {
        void onPageSelected(ViewPager pager, int position);
    }

    /** RecyclerView **/

    private class PagerRecyclerView extends RecyclerView {

        PagerRecyclerView(Context context) {
            super(context);
            // Assigns the outer layoutManager field that getCurrentItem reads.
            layoutManager = new PagerLayoutManager(context);
            setLayoutManager(layoutManager);

            // Snaps a dragged or flung list so that one page comes to rest.
            new PagerSnapHelper().attachToRecyclerView(this);

            addOnScrollListener(new ScrollListener());
        }
    }

    private class PagerLayoutManager extends LinearLayoutManager {

        PagerLayoutManager(Context context) {
            super(context);
            // horizontal layout
            setOrientation(HORIZONTAL);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // When the user can't drag, showing the mask blocks touches and, through
            // canScrollHorizontally, keeps the list scrollable until the scroll listener hides the
            // mask at rest.
            if (!scrollEnabled) {
                showMask();
            }
            // Uses FitScroller instead of the default scroller so the target page ends centred in
            // the list.
            FitScroller scroller = new FitScroller(recyclerView.getContext());
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }

        @Override
        public boolean canScrollHorizontally() {
            log("canScrollHorizontally");
            // True while scrollEnabled is set, or while a programmatic scroll holds the mask up.
            // Otherwise false, which stops user drags.
            return scrollEnabled || mask.getVisibility() == VISIBLE;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Starts at 0, so settling on page 0 first reports nothing; only a later settle on a
         * different page calls the listener.
         */
        private int lastPosition = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            log("scroll state changed: " + newState);
            // only react once scrolling has come to rest
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            int targetPosition = getCurrentItem();
            // View.NO_ID equals the -1 that getCurrentItem returns when no page is fully visible,
            // so an idle state between pages is skipped and the mask stays up.
            if (targetPosition == View.NO_ID) {
                log("not idle");
                return;
            }
            // Ends the blocked period that began when the scroll was requested, even if scrolling
            // was enabled again meanwhile.
            if (mask.getVisibility() == VISIBLE) {
                hideMask();
            }
            // Repeated idle events on the same page are filtered out here.
            if (targetPosition != lastPosition) {
                log("position changed: " + targetPosition);
                lastPosition = targetPosition;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(ViewPager.this, targetPosition);
                }
            } else {
                log("position unchanged");
            }
        }
    }

    /** RecyclerView Scroller **/

    private class FitScroller extends LinearSmoothScroller {

        FitScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(
                int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            log("calculate dt to fit");
            // Ignores snapPreference and aligns the two centres. For a view spanning 100..300 in a
            // box 0..360, the centres are 200 and 180, so this returns -20.
            int viewCenter = viewStart + (viewEnd - viewStart) / 2;
            int boxCenter = boxStart + (boxEnd - boxStart) / 2;
            return boxCenter - viewCenter;
        }
    }
}
