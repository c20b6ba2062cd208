// Stand-in for UnionPay's payment assistant (billing, not rebuilt): the pay screen is not shown, the
// tn and mode it was given are logged.
package com.unionpay;

import android.app.Activity;
import android.util.Log;

public class UPPayAssistEx {
    static final String TAG = "UPPayAssistEx";

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String tn, String mode) {
        Log.i(TAG, "startPayByJAR tn=" + tn + " mode=" + mode);
        return 0;
    }
}
