// Stand-in for the Unity engine's message to a game script (the engine is not rebuilt): each message
// is logged under tag "Unity" as "gameObject.method: message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
