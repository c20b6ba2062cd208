/*
 * Progress dialog that the back key can dismiss as a cancel, but that a touch outside it cannot.
 */
package com.dorrevik.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 可取消的加载进度对话框
 */
@SuppressWarnings("deprecation")
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
