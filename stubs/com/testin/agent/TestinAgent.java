// Stand-in for the Testin crash-analytics agent (a service, not rebuilt): logs each call.
package com.testin.agent;

import android.app.Activity;
import android.util.Log;

public class TestinAgent {
    static final String TAG = "TestinAgent";

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }
}
