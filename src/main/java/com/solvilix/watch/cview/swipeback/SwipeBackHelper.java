/*
 * Wraps an activity's content or any view in a SwipeBackLayout and forwards loading,
 * dimmed-loading, failure and hide calls to it. wrapView reuses an existing layout on the view or
 * its parent, or inserts a new one in the view's place; wrapActivity also moves the window
 * background into the layout. The two loading variants differ only in the indicator background
 * colour applied before loading starts.
 */
package com.solvilix.watch.cview.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.solvilix.watch.R;

/**
 * 一个SwipeBackLayout的包装类，对外提供外观接口
 */
public class SwipeBackHelper {
    /**
     * 默认实心颜色
     */
    private int indicatorColor;
    /**
     * 默认半透明色
     */
    private int dimColor;

    public SwipeBackHelper(SwipeBackLayout v) {
        view = v;
        indicatorColor = ContextCompat.getColor(v.getContext(), R.color.color_241634);
        // ARGB value: black with alpha 0x99, 153 of 255, about 60 percent opaque.
        dimColor = 0x99000000;
    }

    private SwipeBackLayout view;

    public static SwipeBackHelper wrapActivity(Activity activity) {
        Window win = activity.getWindow();
        View background = win.getDecorView();
        SwipeBackHelper helper = wrapView(win.findViewById(android.R.id.content));
        // The listener is an empty implementation; the layout only stores it.
        helper.view.setOnBackGestureListener(new BackGestureListener() {
        });

        //添加背景作为放回时的背景
        View v = new View(activity);
        v.setBackground(background.getBackground());
        // Index 0 puts the copied background below the content and the indicator, so it is drawn
        // first.
        helper.view.addView(v, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        //去掉Activity的背景，减少一层过度绘制
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return helper;
    }

    /**
     * Reuse order: the view itself, then its direct parent; only otherwise is a new layout
     * created.
     */
    public static SwipeBackHelper wrapView(View v) {
        if (v instanceof SwipeBackLayout) {
            return new SwipeBackHelper((SwipeBackLayout)v);
        } else if (v.getParent() instanceof SwipeBackLayout) {
            return new SwipeBackHelper((SwipeBackLayout)v.getParent());
        } else {
            SwipeBackLayout layout = new SwipeBackLayout(v.getContext());
            // The new layout takes the view's slot, index and layout params in the parent, so the
            // surrounding layout is unchanged.
            if (v.getParent() != null) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                ViewGroup parent = (ViewGroup)v.getParent();
                int index = parent.indexOfChild(v);
                parent.removeView(v);
                parent.addView(layout, index, lp);
            } else {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null) {
                    layout.setLayoutParams(lp);
                }
            }
            layout.addView(v, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // Needed because a layout built in code never runs onFinishInflate, which otherwise
            // creates the indicator.
            layout.initIndicator();
            return new SwipeBackHelper(layout);
        }
    }

    /**
     * 显示加载状态，带有背景颜色
     */
    public void showLoading() {
        if (view != null) {
            view.setIndicatorBackground(indicatorColor);
            view.showLoading();
        }
    }

    /**
     * 设置错误状态时，点击的响应监听器
     */
    public void setFailureListener(OnHandleFailureListener listener) {
        if (view != null) {
            view.setOnHandleFailureListener(listener);
        }
    }

    /**
     * 显示加载状态，半透明背景颜色
     */
    public void showDimmedLoading() {
        if (view != null) {
            view.setIndicatorBackground(dimColor);
            view.showLoading();
        }
    }

    /**
     * 隐藏状态时顶层视图，显示真正的View
     */
    public void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * 显示加载失败状态
     */
    public void showFailure() {
        if (view != null) {
            view.showFailure();
        }
    }
}
