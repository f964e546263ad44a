// Stand-in for the Unity engine that loads this plug-in: the game's activity and its message channel.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Prints each message as one line, gameObject.method(message): what the game received. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + "(" + message + ")");
    }
}
