// Stand-in for the sign-in and billing platform's callback (the platform is not rebuilt).
package com.dorrevik;

public interface CallbackListener<T> {
    /** 2000 成功，2001 失败，2002 取消 */
    void callback(int status, T data);
}
