// Stand-in for the push service's registration (Tencent XG push is not rebuilt): registering an
// account answers onSuccess with a device token made for that account.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + account).getBytes())
                .toString().replace("-", "");
        callback.onSuccess(token, 0);
    }
}
