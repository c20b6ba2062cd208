// Stand-in for the sign-in and billing platform's server settings (the platform is not rebuilt):
// the system property dorrevik.server points the pay servers at a machine.
package com.dorrevik.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiConfig {
    private static String commonParams = "";

    static String server() {
        return System.getProperty("dorrevik.server", "http://localhost:8080");
    }

    public static String getPayServerUrl() {
        return server() + "/pay";
    }

    public static String getAlipayServerUrl() {
        return server() + "/alipay";
    }

    public static String getCommonParams() {
        return commonParams;
    }

    /** 平台创建时记下的应用参数 */
    public static void setAppInfo(String merchantId, String appId, String serverSeqNum) {
        try {
            commonParams = "&merchantid=" + URLEncoder.encode(merchantId, "UTF-8")
                    + "&appid=" + URLEncoder.encode(appId, "UTF-8")
                    + "&serverseqnum=" + URLEncoder.encode(serverSeqNum, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
