/*
 * Called by SwipeBackLayout when its failure icon is clicked, after loading is shown again.
 */
package com.solvilix.watch.cview.swipeback;

/**
 * 加载失败，点击重新加载时的响应事件
 */
public interface OnHandleFailureListener {
    void onRetry();
}
