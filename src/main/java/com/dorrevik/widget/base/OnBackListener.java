package com.dorrevik.widget.base;

/**
 * 返回键监听
 */
public interface OnBackListener {
    /**
     * @return 已处理返回键时为true
     */
    boolean onBack();
}
