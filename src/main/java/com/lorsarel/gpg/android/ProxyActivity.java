/*
 * Acts as a trampoline that launches another activity for a caller and reports the outcome through
 * a local ACTION_SEND broadcast. start stores the target's action and component in extras and
 * points the intent at this class. onCreate rebuilds a target intent from those extras and
 * launches it, waiting for a result only when a request code was supplied. onActivityResult packs
 * the codes and returned extras into a broadcast and finishes. setCallback registers a receiver
 * that turns these broadcasts, and ConnectionResolver's, into Callback calls. A running flag kept
 * in the instance state stops a recreated instance from launching the target again.
 */
package com.lorsarel.gpg.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

public class ProxyActivity extends Activity {
	public static final String EXTRA_CLASS_NAME = "GpgProxyActivityClassName";
	public static final String EXTRA_PACKAGE_NAME = "GpgProxyActivityPackageName";
	public static final String EXTRA_REQUEST_CODE = "GpgProxyActivityRequestCode";
    public static final String EXTRA_RESPONSE_CODE = "GpgProxyActivityResponseCode";
	public static final String EXTRA_ACTION = "GpgProxyActivityAction";
	public static final String EXTRA_RESULT = "GpgProxyActivityResult";

    private static final String STATE_RUNNING = "GpgProxyActivityRunning";
    private static final String TAG = "Gpg" + ProxyActivity.class.getSimpleName();

	/**
	 * Values written under EXTRA_RESULT in the broadcasts.
	 */
	public static int RESULT_FAILED_TO_START = 0;
	public static int RESULT_CANCELED = 1;
	public static int RESULT_FINISHED = 2;

	public interface Callback {
        public void onProxyActivityResult(final int requestCode, final int resultCode, final Intent originalIntent);
    }

    /**
     * Per instance, unlike the static flag in ConnectionResolver, so it survives recreation only
     * through the saved bundle.
     */
    private boolean running = false;

    @Override
    public android.content.res.Resources getResources() {
        android.content.res.Resources rs = null;
        try {
            java.lang.reflect.Method m = getClass().getMethod("getBaseContext", new Class[] {});
            Context c = (Context) m.invoke(this);
            rs = c.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            rs = super.getResources();
        }
        return rs;
    }

    /**
     * Each call registers one more receiver on ACTION_SEND, so one callback hears both proxy and
     * resolver broadcasts.
     */
    public static void setCallback(Context context, final Callback callback) {
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The proxy key is read first, then the resolver key, then 0; a failed-start
                // broadcast carries neither, so both codes arrive as 0.
                int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, intent.getIntExtra(ConnectionResolver.EXTRA_REQUEST_CODE, 0));
                int responseCode = intent.getIntExtra(EXTRA_RESPONSE_CODE, intent.getIntExtra(ConnectionResolver.EXTRA_RESPONSE_CODE, 0));
                callback.onProxyActivityResult(requestCode, responseCode, intent);
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(br, new IntentFilter(Intent.ACTION_SEND));
    }

    public static void start(Context context, Intent intent) {
        // A missing action or component is stored as "", so onCreate can test lengths without
        // hitting null.
        intent.putExtra(EXTRA_ACTION, intent.getAction() == null ? "" : intent.getAction());
        ComponentName cn = intent.getComponent();
        intent.putExtra(EXTRA_PACKAGE_NAME, cn == null ? "" : cn.getPackageName());
        intent.putExtra(EXTRA_CLASS_NAME, cn == null ? "" : cn.getClassName());
        // The action is cleared and the class set so the intent resolves to this activity; the
        // caller's intent object is changed in place.
        intent.setAction("");
        intent.setClass(context, ProxyActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Context context, Intent intent, int requestCode) {
    	// Whether this extra is present decides between startActivityForResult and startActivity
    	// in onCreate.
    	intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
    	ProxyActivity.start(context, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(STATE_RUNNING, running);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        PopUtils.xiaozemaliya(ProxyActivity.this);
        SDKUtils.setUnCaughtHandler(this);

        if (savedInstanceState != null) {
            running = savedInstanceState.getBoolean(STATE_RUNNING, false);
        }

        if (!running) {
            running = true;

            Intent startIntent = getIntent();
            Bundle extras = startIntent.getExtras();
            String actionIncluded = startIntent.getStringExtra(EXTRA_ACTION);
            String packageIncluded = startIntent.getStringExtra(EXTRA_PACKAGE_NAME);
            String classIncluded = startIntent.getStringExtra(EXTRA_CLASS_NAME);
            Intent intent = null;
            // An explicit component wins over an action; with package "a" and class "a.B" set,
            // that component is started whatever action was saved.
            if (packageIncluded.length() > 0 && classIncluded.length() > 0) {
                intent = new Intent().setClassName(packageIncluded, classIncluded);
            } else if (actionIncluded.length() > 0) {
                intent = new Intent(actionIncluded);
            }

            // With neither a component nor an action, a failed-start broadcast goes out and the
            // activity closes.
            if (intent == null) {
                running = false;

                Intent failure = new Intent();
                failure.setAction(Intent.ACTION_SEND);
                failure.putExtra(EXTRA_RESULT, RESULT_FAILED_TO_START);
                LocalBroadcastManager.getInstance(this).sendBroadcast(failure);
                finish();
            } else {
                // All extras are copied to the target, the proxy's own keys included.
                intent.replaceExtras(extras);
                if (startIntent.hasExtra(EXTRA_REQUEST_CODE)) {
                    int requestCode = startIntent.getIntExtra(EXTRA_REQUEST_CODE, 0);
                    // Without a request code the target starts with no result, so onActivityResult
                    // is not called for it.
                    startActivityForResult(intent, requestCode);
                } else {
                    startActivity(intent);
                }
            }
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
		PopUtils.hideWindow(ProxyActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
		PopUtils.showWindow(ProxyActivity.this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent originalIntent) {
        running = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_RESPONSE_CODE, resultCode);

        try {
            // A null result intent counts as canceled whatever resultCode says.
            if (originalIntent == null) {
                intent.putExtra(EXTRA_RESULT, RESULT_CANCELED);
            } else {
                Bundle extras = originalIntent.getExtras();
                
                Log.d(TAG, "onActivityResult.intent.extras: " + extras);
                intent.putExtras(originalIntent);
                intent.putExtra(EXTRA_RESULT, RESULT_FINISHED);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onActivityResult.Failure: " + ex);
            ex.printStackTrace();

            intent.putExtra(EXTRA_RESULT, RESULT_CANCELED);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
