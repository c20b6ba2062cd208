/*
 * Callback for a view's new and previous size in pixels.
 */
package com.dorrevik.widget.base;

/**
 * 布局尺寸变化监听
 */
public interface OnResizeListener {
    /**
     * On the first layout after the view is attached, oldw and oldh are 0.
     */
    void onResize(int w, int h, int oldw, int oldh);
}
