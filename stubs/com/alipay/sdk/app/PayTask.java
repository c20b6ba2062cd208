// Stand-in for Alipay's PayTask (billing, not rebuilt): logs the order and answers unpaid (6001)
// unless a test's own call to setResultStatus chose another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    static final String TAG = "PayTask";
    static final String UNPAID = "6001";
    private static String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that the next payments answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo) {
        Log.i(TAG, "pay " + orderInfo);
        String memo = UNPAID.equals(resultStatus) ? "用户取消" : "";
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }
}
