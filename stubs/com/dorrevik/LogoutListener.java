// Stand-in for the sign-in and billing platform's logout listener (the platform is not rebuilt).
package com.dorrevik;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutError(String msg);
}
