// Stand-in for the sign-in and billing platform's login answer (the platform is not rebuilt).
package com.dorrevik;

public class LoginInfo {
    private final String umid;
    private final String token;
    private final String msg;

    LoginInfo(String umid, String token, String msg) {
        this.umid = umid;
        this.token = token;
        this.msg = msg;
    }

    public String getUmid() {
        return umid;
    }

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "LoginInfo{umid=" + umid + ", token=" + token + ", msg=" + msg + "}";
    }
}
