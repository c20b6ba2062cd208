/*
 * Full-screen dialog whose back key is offered to an optional listener before the dialog closes.
 */
package com.dorrevik.widget.base;

import android.app.Dialog;
import android.content.Context;

/**
 * 全屏对话框，返回键先交给监听器处理
 */
public class BaseDialog extends Dialog {

    private OnBackListener onBackListener;

    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setOnBackListener(OnBackListener listener) {
        onBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        // A true return from the listener keeps the dialog open; no listener, or a false return,
        // dismisses it, which also runs any dismiss listener.
        if (onBackListener == null || !onBackListener.onBack()) {
            dismiss();
        }
    }
}
