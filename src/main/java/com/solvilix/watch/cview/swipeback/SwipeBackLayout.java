/*
 * A FrameLayout that stacks an indicator layer over its content and switches it between three
 * states: loading with a spinning image, failure with a clickable icon, and hidden. The indicator
 * is created by initIndicator, either from onFinishInflate or from SwipeBackHelper.wrapView, and
 * every state, icon or background method needs it to have run first. Clicking the failure icon
 * returns to loading and then calls the retry listener.
 */
package com.solvilix.watch.cview.swipeback;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvilix.watch.R;

/**
 * Layout that overlays a loading / failure indicator on top of its content
 */
public class SwipeBackLayout extends FrameLayout implements View.OnClickListener {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /**
     * 初始化加载状态时的顶层View，可扩展更多状态，或者不同颜色的加载标志
     */
    private View indicatorView;

    /**
     * 加载时显示的Loading刷
     */
    private ImageView loadingView;
    /**
     * 加载异常时显示的图标
     */
    private ImageView failureView;

    /**
     * 加载失败后点击重试时的处理事件
     */
    private OnHandleFailureListener failureListener;
    /**
     * 空的接口实现类，不必要，预留扩展
     */
    private BackGestureListener backGestureListener;

    /**
     * 加载时刷子的旋转动画， {@link #showLoading()} and {@link #hideLoading()}, {@link #showFailure()}
     */
    private ObjectAnimator animator;

    void initIndicator() {
        indicatorView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_indicator, this, false);
        // Added after any existing children, so it is drawn over the content.
        addView(indicatorView);
        failureView = indicatorView.findViewById(R.id.failure);
        loadingView = indicatorView.findViewById(R.id.view_indicator_loading);
        failureView.setOnClickListener(this);
        // One full turn every 1000 ms, repeated until cancelled.
        animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * Start the loading animation
     */
    public void showLoading() {
        indicatorView.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        failureView.setVisibility(GONE);
        animator.start();
    }

    /**
     * Hide the loading indicator
     */
    public void hideLoading() {
        indicatorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        failureView.setVisibility(GONE);
        // Cancel leaves the spinner at its current angle; the next start begins again from 0.
        animator.cancel();
    }

    /**
     * Show the failure icon
     * end the loading animation
     */
    public void showFailure() {
        indicatorView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        failureView.setVisibility(VISIBLE);
        // The failure state keeps the layer visible, so it still covers the content.
        animator.cancel();
    }

    @Override public void onClick(View v) {
        // Loading is shown before onRetry, so the listener can switch straight to failure or hide
        // again.
        showLoading();
        if (failureListener != null) {
            failureListener.onRetry();
        }
    }

    @Override protected void onDetachedFromWindow() {
        // The infinite loading animation would otherwise keep running, and hold this view.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after XML children are inflated, so the indicator lands above them.
        initIndicator();
    }

    /**
     * 更换失败加载时的图标
     */
    public void setFailureIcon(int iconRes) {
        failureView.setImageDrawable(ContextCompat.getDrawable(getContext(), iconRes));
    }

    /**
     * 设置整个加载指示层的背景
     */
    public void setIndicatorBackground(int color) {
        indicatorView.setBackgroundColor(color);
    }

    public void setOnBackGestureListener(BackGestureListener l) {
        this.backGestureListener = l;
    }

    public void setOnHandleFailureListener(OnHandleFailureListener l) {
        this.failureListener = l;
    }

}
