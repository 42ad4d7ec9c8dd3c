package com.solvilix.watch.cview.swipeback;

/**
 * 后退响应事件
 */
public interface BackGestureListener {
}
