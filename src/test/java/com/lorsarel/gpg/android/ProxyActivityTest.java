/*
 * Robolectric tests of ProxyActivity as a go-between. The game registers a callback and starts the
 * proxy, the proxy launches the target intent itself, and the target's answer reaches the callback
 * with an EXTRA_RESULT outcome code added. The callback fields start at -1 and null, so each
 * assertion shows whether the callback ran and with what.
 */
package com.lorsarel.gpg.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
    private Activity game;
    private int requestCode = -1;
    private int resultCode = -1;
    private Intent received;

    @Before
    public void setCallback() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The lambda parameters shadow the fields, so the fields are assigned through this.
        ProxyActivity.setCallback(game, (requestCode, resultCode, intent) -> {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            received = intent;
        });
    }

    private ProxyActivity startedProxy() {
        // The proxy is built from the very intent the game started, as the system would deliver
        // it.
        return Robolectric.buildActivity(ProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Starts the proxy for com.example.PICK with request code 7; its target answers resultCode with data. */
    private void answer(int resultCode, Intent data) {
        ProxyActivity.startForResult(game, new Intent("com.example.PICK"), 7);
        ProxyActivity proxy = startedProxy();
        Intent target = shadowOf(proxy).peekNextStartedActivityForResult().intent;
        assertEquals("com.example.PICK", target.getAction());
        shadowOf(proxy).receiveResult(target, resultCode, data);
        // Running pending main-thread work lets the callback fire before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void targetResultReachesTheCallback() {
        answer(Activity.RESULT_OK, new Intent().putExtra("picked", "sword"));
        assertEquals(7, requestCode);
        assertEquals(Activity.RESULT_OK, resultCode);
        assertEquals("sword", received.getStringExtra("picked"));
        // RESULT_FINISHED marks a target that answered. It travels in the same intent as the
        // target's own extras.
        assertEquals(ProxyActivity.RESULT_FINISHED, received.getIntExtra(ProxyActivity.EXTRA_RESULT, -1));
    }

    @Test
    public void connectionResolverResultReachesTheCallbackUnderItsNames() {
        // A created ConnectionResolver given a result directly still reaches the callback
        // registered for game, with request code 5 passed through unchanged.
        Robolectric.buildActivity(ConnectionResolver.class).create().get().onActivityResult(5, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, requestCode);
        assertEquals(Activity.RESULT_OK, resultCode);
    }

    @Test
    public void targetWithNoDataIsCanceled() {
        answer(Activity.RESULT_CANCELED, null);
        // Even with null data from the target, the callback gets an intent that carries
        // RESULT_CANCELED.
        assertEquals(ProxyActivity.RESULT_CANCELED, received.getIntExtra(ProxyActivity.EXTRA_RESULT, -1));
    }

    @Test
    public void intentWithNoActionOrClassFailsToStart() {
        // An empty action and no component leave nothing to launch, so the proxy finishes at once
        // with RESULT_FAILED_TO_START.
        ProxyActivity.start(game, new Intent(""));
        assertTrue(startedProxy().isFinishing());
        assertEquals(ProxyActivity.RESULT_FAILED_TO_START, received.getIntExtra(ProxyActivity.EXTRA_RESULT, -1));
    }

    @Test
    public void startWithoutRequestCodeAsksForNoResult() {
        ProxyActivity.start(game, new Intent("com.example.VIEW"));
        ProxyActivity proxy = startedProxy();
        ShadowActivity.IntentForResult target = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals("com.example.VIEW", target.intent.getAction());
        // -1 is the request code Android passes for a plain startActivity, so start launches the
        // target without asking for a result.
        assertEquals(-1, target.requestCode);
    }
}
