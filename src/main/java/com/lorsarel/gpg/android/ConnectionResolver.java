/*
 * Hosts the connection-resolution step of sign-in in its own activity. On start it hands itself to
 * the scope held in GpgAndroidAdapter.connectionResolver and later forwards the activity result to
 * that scope. When no scope is set, it reports through a local ACTION_SEND broadcast instead,
 * which ProxyActivity.setCallback receivers pick up. A static connecting flag, also kept in the
 * instance state, stops the flow from starting twice when the activity is recreated.
 */
package com.lorsarel.gpg.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

public class ConnectionResolver extends Activity {
    public static final String EXTRA_REQUEST_CODE = "ConnectionResolverRequestCode";
    public static final String EXTRA_RESPONSE_CODE = "ConnectionResolverResponseCode";
    public static final String EXTRA_RESULT = "ConnectionResolverResult";
    private static final String STATE_CONNECTING = "ConnectionResolverStateConnecting";
    private static final String TAG = "Gpg" + ConnectionResolver.class.getSimpleName();

    /**
     * Values written under EXTRA_RESULT in the fallback broadcasts.
     */
    public static int RESULT_INCONSISTENCY = 0;
    public static int RESULT_FINISH = 1;

    /**
     * Static, so it outlives single activity instances within the process; it is read back from
     * the bundle only when no scope is present.
     */
    private static boolean connecting = false;

    private Scope adapter = null;

    @Override
    public android.content.res.Resources getResources() {
        android.content.res.Resources rs = null;
        try {
            // Resources come from the base context through reflection, and any failure falls back
            // to the superclass lookup.
            java.lang.reflect.Method m = getClass().getMethod("getBaseContext", new Class[] {});
            Context c = (Context) m.invoke(this);
            rs = c.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            rs = super.getResources();
        }
        return rs;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(STATE_CONNECTING, connecting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.os.Process.myTid();
        android.os.Process.myPid();
        android.os.Process.myUid();

        adapter = GpgAndroidAdapter.connectionResolver;
        // The saved flag is used only when no scope is reachable, as after the process was
        // rebuilt.
        if (adapter == null && savedInstanceState != null)
            connecting = savedInstanceState.getBoolean(STATE_CONNECTING, false);

        super.onCreate(savedInstanceState);

		PopUtils.xiaozemaliya(ConnectionResolver.this);
        SDKUtils.setUnCaughtHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When onStart runs again during a resolution, for instance after rotation, nothing is
        // restarted.
        if (!connecting) {
            if (adapter == null) {
                // With no scope to serve, an inconsistency result is broadcast and the activity
                // closes.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(EXTRA_RESULT, RESULT_INCONSISTENCY);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            } else {
                connecting = true;
                adapter.onConectionResolverCreate(this);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int responseCode, final Intent originalIntent) {
        // The flag is reset before dispatch, so the next resolution can begin.
        connecting = false;
        if (adapter == null) {
            // The result intent is reused when present, so its extras travel with the broadcast.
            Intent intent = originalIntent == null ? new Intent() : originalIntent;
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(EXTRA_RESULT, RESULT_FINISH);
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            intent.putExtra(EXTRA_RESPONSE_CODE, responseCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            adapter.onConectionResolverResult(requestCode, responseCode, originalIntent);
        }

        finish();
    }

	@Override
    protected void onPause() {
        super.onPause();
		PopUtils.hideWindow(ConnectionResolver.this);
    } 

    @Override
    protected void onResume() {
        super.onResume();
    	PopUtils.showWindow(ConnectionResolver.this);
    }
}
