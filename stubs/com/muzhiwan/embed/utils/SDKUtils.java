// Stand-in for a game store SDK's crash handler: a plain stand-in that lets the activities run.
package com.muzhiwan.embed.utils;

import android.content.Context;

public class SDKUtils {
    public static void setUnCaughtHandler(Context context) {
    }
}
