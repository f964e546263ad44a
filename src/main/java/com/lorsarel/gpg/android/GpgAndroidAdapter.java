/*
 * Links one Unity game object to the plug-in. It owns a single AppStateScope that has this adapter
 * as its container, and it reports statuses to that object through UnitySendMessage.
 */
package com.lorsarel.gpg.android;

import com.unity3d.player.UnityPlayer;

public class GpgAndroidAdapter {
    /**
     * Scope.onConnectionFailed sets this and onConectionResolverResult clears it. Because it is
     * static, only one scope can wait on a resolution at a time.
     */
    public static Scope connectionResolver;

    private final String gameObject;
    private final AppStateScope appStateScope;

    public GpgAndroidAdapter(String gameObject) {
        this.gameObject = gameObject;
        appStateScope = new AppStateScope(this);
    }

    public AppStateScope getAppStateScope() {
        return appStateScope;
    }

    public void unitySendStatus(String method, String status) {
        UnityPlayer.UnitySendMessage(gameObject, method, status);
    }

    public void unitySendStatus(String method, int status) {
        unitySendStatus(method, String.valueOf(status));
    }
}
