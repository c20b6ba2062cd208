// Stand-in for the push service's operation callback (Tencent XG push is not rebuilt).
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
