/*
 * LinearLayout that forwards each size change to a listener held in a public field, which callers
 * set directly.
 */
package com.dorrevik.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听器的LinearLayout
 */
public class ResizeLinearLayout extends LinearLayout {

    /** 尺寸变化监听器 */
    public OnResizeListener onResizeListener;

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after LinearLayout has recorded the new size; with no listener set,
        // nothing else happens.
        if (onResizeListener != null) {
            onResizeListener.onResize(w, h, oldw, oldh);
        }
    }
}
