/*
 * Static helpers for the platform code: a short toast, a check for a connected network that can
 * toast a no-network message, an API level test, and a dp-to-pixel conversion.
 */
package com.dorrevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

/**
 * 通用工具方法
 */
public final class Util {

    /**
     * 弹出提示
     */
    public static void alert(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前是否有已连接的网络
     */
    @SuppressWarnings("deprecation")
    public static boolean hasConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 检查网络，无网络时提示用户
     */
    public static boolean checkNet(Context context) {
        boolean connected = hasConnectedNetwork(context);
        if (!connected) {
            // The toast is the only side effect; callers still decide what to do with the false
            // result.
            alert(context, context.getString(R.string.dcn_no_network));
        }
        return connected;
    }

    /**
     * 是否为4.4及以上系统
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * dp转换为像素
     */
    public static int getInt(Context context, int dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 1.5
        // gives 15, and 3 dp gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
