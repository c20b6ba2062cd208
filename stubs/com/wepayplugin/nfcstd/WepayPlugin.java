// Stand-in for the Wepay NFC payment plugin (billing, not rebuilt): logs the params it was given.
package com.wepayplugin.nfcstd;

import android.app.Activity;
import android.util.Log;

public class WepayPlugin {
    static final String TAG = "WepayPlugin";

    public static void genWepayPayRequestJar(Activity activity, Class<?> resultActivity,
            String params, boolean debug) {
        Log.i(TAG, "genWepayPayRequestJar " + params);
    }
}
