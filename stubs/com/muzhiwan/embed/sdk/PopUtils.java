// Stand-in for a game store SDK's float window: a plain stand-in that lets the activities run.
package com.muzhiwan.embed.sdk;

import android.app.Activity;

public class PopUtils {
    public static void xiaozemaliya(Activity activity) {
    }

    public static void showWindow(Activity activity) {
    }

    public static void hideWindow(Activity activity) {
    }
}
