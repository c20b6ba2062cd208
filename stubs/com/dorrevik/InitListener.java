// Stand-in for the sign-in and billing platform's init listener (the platform is not rebuilt).
package com.dorrevik;

public interface InitListener {
    void onInitComplete();
}
