// Stand-in for the sign-in and billing platform's client facade (the platform is not rebuilt):
// plain dialogs for login and exit, payment answers unpaid unless a test's own call set it to pay,
// each platform call is logged under tag "Dorrevik".
package com.dorrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.dorrevik.api.ApiConfig;

import java.util.UUID;

public class Dorrevik {
    static final String TAG = "Dorrevik";
    private static Dorrevik instance;
    private static boolean paymentPaid = false;

    final String merchantId;
    final String appId;
    final String serverSeqNum;
    final String appKey;
    boolean iconAfterLogined;
    int initLocation;
    boolean paused;
    Activity resumedActivity;
    LogoutListener logoutListener;
    int newMsgNum;

    private Dorrevik(String merchantId, String appId, String serverSeqNum, String appKey) {
        this.merchantId = merchantId;
        this.appId = appId;
        this.serverSeqNum = serverSeqNum;
        this.appKey = appKey;
    }

    public static Dorrevik getInstance(Context context, String merchantId, String appId,
            String serverSeqNum, String appKey, final InitListener listener) {
        instance = new Dorrevik(merchantId, appId, serverSeqNum, appKey);
        ApiConfig.setAppInfo(merchantId, appId, serverSeqNum);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onInitComplete");
                listener.onInitComplete();
            }
        });
        return instance;
    }

    public static Dorrevik getInstance() {
        return instance;
    }

    /** For tests only: whether the payment dialog answers paid. */
    public static void setPaymentPaid(boolean paid) {
        paymentPaid = paid;
    }

    public void showDorrevikIconAfterLogined(boolean show) {
        iconAfterLogined = show;
        Log.i(TAG, "showDorrevikIconAfterLogined " + show);
    }

    public void setInitLocation(int location) {
        initLocation = location;
        Log.i(TAG, "setInitLocation " + location);
    }

    public void pause() {
        paused = true;
        Log.i(TAG, "pause");
    }

    public void resume(Activity activity) {
        paused = false;
        resumedActivity = activity;
        Log.i(TAG, "resume");
    }

    public void destroy() {
        if (instance == this) {
            instance = null;
        }
        Log.i(TAG, "destroy");
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    /** The platform's own log-out action. */
    public void logout() {
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
    }

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int num) {
        newMsgNum = num;
    }

    public void openLoginDialog(Context context, final CallbackListener<LoginInfo> listener) {
        final EditText account = new EditText(context);
        account.setHint("账号");
        new AlertDialog.Builder(context).setTitle("登录").setView(account).setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String umid = account.getText().toString().trim();
                        if (TextUtils.isEmpty(umid)) {
                            listener.callback(2001, new LoginInfo(null, null, "请输入账号"));
                        } else {
                            listener.callback(2000, new LoginInfo(umid,
                                    UUID.randomUUID().toString(), "登录成功"));
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(2002, new LoginInfo(null, null, "取消登录"));
                    }
                }).show();
    }

    public void openPaymentDialog(Context context, float price, String productName,
            String billInfo, String reserved, String serverName, String playerName,
            CallbackListener<String> listener) {
        String order = "product=" + productName + ", price=" + price + ", reserved=" + reserved;
        Log.i(TAG, "openPaymentDialog " + order);
        if (paymentPaid) {
            listener.callback(2000, order);
        } else {
            listener.callback(2001, "unpaid: " + order);
        }
    }

    public void openExitDialog(Context context, final CallbackListener<String> listener) {
        new AlertDialog.Builder(context).setMessage("退出游戏？").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(2000, "exit");
                    }
                }).setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(2002, "continue");
                    }
                }).show();
    }
}
