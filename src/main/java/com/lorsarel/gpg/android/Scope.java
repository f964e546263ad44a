/*
 * Base for scopes that wrap a Play services client and report its connection events to Unity as
 * method calls with a numeric status. A subclass must call setBaseClient before connect. A failure
 * that carries a resolution is stored, and the scope publishes itself in
 * GpgAndroidAdapter.connectionResolver and starts the ConnectionResolver activity from Unity's
 * current activity. The two onConectionResolver methods let that activity start the stored
 * resolution and then return its answer, which either reconnects or reports the stored error code.
 */
package com.lorsarel.gpg.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.unity3d.player.UnityPlayer;

public abstract class Scope implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    private static final int REQUEST_RESOLUTION = 1;

    protected GpgAndroidAdapter container;
    private GooglePlayServicesClient baseClient;
    private ConnectionResult failure;

    public Scope(GpgAndroidAdapter container) {
        this.container = container;
    }

    protected void setBaseClient(GooglePlayServicesClient baseClient) {
        this.baseClient = baseClient;
    }

    public void connect() {
        // baseClient stays null until setBaseClient runs, so calling connect earlier throws
        // NullPointerException.
        baseClient.connect();
    }

    public abstract void signOut();

    @Override
    public void onConnected(Bundle connectionHint) {
        container.unitySendStatus("onConnected", 0);
    }

    @Override
    public void onDisconnected() {
        container.unitySendStatus("onDisconnected", 0);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure with nothing to resolve goes to Unity as its bare error code. For example, the
        // stub's SIGN_IN_REQUIRED arrives as onConnectionFailed(4).
        if (!result.hasResolution()) {
            container.unitySendStatus("onConnectionFailed", result.getErrorCode());
            return;
        }
        failure = result;
        GpgAndroidAdapter.connectionResolver = this;
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(new Intent(activity, ConnectionResolver.class));
    }

    public void onConectionResolverCreate(Activity activity) {
        // This relies on failure having been stored by onConnectionFailed. If no failure came
        // first, this throws NullPointerException.
        failure.startResolutionForResult(activity, REQUEST_RESOLUTION);
    }

    public void onConectionResolverResult(int requestCode, int responseCode, Intent intent) {
        // The field is cleared before connect runs, so a reconnect that fails again can publish
        // this scope anew without being wiped afterwards.
        GpgAndroidAdapter.connectionResolver = null;
        if (responseCode == Activity.RESULT_OK)
            connect();
        else
            container.unitySendStatus("onConnectionFailed", failure.getErrorCode());
    }
}
