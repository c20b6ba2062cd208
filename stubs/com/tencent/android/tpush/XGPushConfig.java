// Stand-in for the push service's settings (Tencent XG push is not rebuilt): keeps the debug flag.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
