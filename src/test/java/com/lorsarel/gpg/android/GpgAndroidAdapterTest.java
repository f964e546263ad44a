/*
 * Robolectric tests that drive an AppStateScope through GpgAndroidAdapter and read what Unity
 * would receive from standard output, where the UnityPlayer stub prints each message as
 * gameObject.method(message). Each test gets a fresh activity as UnityPlayer.currentActivity and a
 * scope for the game object Game. Sign-in either adds a Google account before connecting or goes
 * through the ConnectionResolver round trip. The AppStateClient stub keeps server states in static
 * maps, so a second adapter sees what the first one saved.
 */
package com.lorsarel.gpg.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateBuffer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpgAndroidAdapterTest {
    /**
     * The real stdout is kept so restoreOutput can put it back after each test.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream messages = new ByteArrayOutputStream();
    private Activity game;
    private AppStateScope scope;

    @Before
    public void startGame() {
        // With autoflush on, each println lands in messages as soon as it is printed.
        System.setOut(new PrintStream(messages, true));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Scope starts ConnectionResolver from UnityPlayer.currentActivity, so the game activity
        // must be set here for getNextStartedActivity on game to find it.
        UnityPlayer.currentActivity = game;
        scope = new GpgAndroidAdapter("Game").getAppStateScope();
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    private void assertReceived(String message) {
        // This matches a whole printed line, such as "Game.onConnected(0)\n". On a miss, the
        // failure message shows everything that was printed.
        assertTrue(messages.toString(), messages.toString().contains("Game." + message + "\n"));
    }

    private void addGoogleAccount() {
        // The stub's connect only checks for an account of this type, so the next connect succeeds
        // at once.
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
    }

    private void signIn() {
        addGoogleAccount();
        scope.connect();
    }

    /** Connects with no account: the resolver opens and starts the resolution; it answers responseCode. */
    private void resolveSignIn(int responseCode) {
        // With no account, the stub fails with SIGN_IN_REQUIRED and an add-account intent, which
        // sends Scope to start ConnectionResolver.
        scope.connect();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ConnectionResolver.class.getName(), started.getComponent().getClassName());
        ConnectionResolver resolver = Robolectric.buildActivity(ConnectionResolver.class, started).setup().get();
        Intent resolution = shadowOf(resolver).peekNextStartedActivity();
        // The account must exist before the answer arrives, because RESULT_OK makes the scope
        // reconnect immediately.
        if (responseCode == Activity.RESULT_OK)
            addGoogleAccount();
        shadowOf(resolver).receiveResult(resolution, responseCode, null);
        assertNull(GpgAndroidAdapter.connectionResolver);
        assertTrue(resolver.isFinishing());
    }

    @Test
    public void signInResolvedByAddingAnAccount() {
        resolveSignIn(Activity.RESULT_OK);
        assertReceived("onConnected(0)");
        // Once connected, loadState answers true even though key 1 may not be stored.
        assertTrue(scope.loadState(1));
    }

    @Test
    public void cancelledResolutionReportsTheError() {
        resolveSignIn(Activity.RESULT_CANCELED);
        // 4 is the error code stored from the first failure, SIGN_IN_REQUIRED in the stub.
        assertReceived("onConnectionFailed(4)");
        assertFalse(scope.getClient().isConnected());
    }

    @Test
    public void signOutDisconnects() {
        signIn();
        assertReceived("onConnected(0)");
        scope.signOut();
        assertReceived("onDisconnected(0)");
        // After signOut the stub reports not connected, so the save is refused.
        assertFalse(scope.updateState(1, new byte[] {1}));
    }

    @Test
    public void resolverWithNoWaitingScopeReportsInconsistency() {
        final List<Intent> received = new ArrayList<>();
        // The resolver is built with no scope waiting, and it reports back through the
        // ProxyActivity callback registered on game.
        ProxyActivity.setCallback(game, (requestCode, resultCode, intent) -> received.add(intent));
        ConnectionResolver resolver = Robolectric.buildActivity(ConnectionResolver.class).setup().get();
        assertTrue(resolver.isFinishing());
        assertEquals(1, received.size());
        assertEquals(ConnectionResolver.RESULT_INCONSISTENCY, received.get(0).getIntExtra(ConnectionResolver.EXTRA_RESULT, -1));
    }

    @Test
    public void everyCallAnswersFalseBeforeSignIn() {
        // Without a connection, every one of the five calls answers false.
        assertFalse(scope.listStates());
        assertFalse(scope.loadState(1));
        assertFalse(scope.updateState(1, new byte[] {1}));
        assertFalse(scope.resolveState(1, "1", new byte[] {1}));
        assertFalse(scope.deleteState(1));
    }

    @Test
    public void saveLoadListAndDeleteStates() {
        signIn();
        assertTrue(scope.updateState(10, "a".getBytes()));
        assertTrue(scope.updateState(11, "b".getBytes()));
        assertReceived("onStateSaved(0 10)");
        assertReceived("onStateSaved(0 11)");
        // The data can be read right after the save, with no loadState.
        assertArrayEquals("b".getBytes(), scope.getStateLocalData(11));

        scope.loadState(10);
        assertReceived("onStateLoaded(0 10)");
        assertTrue(scope.listStates());
        assertReceived("onStatesListLoaded(0)");
        AppStateBuffer states = scope.getStates();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < states.getCount(); i++)
            keys.add(states.get(i).getKey());
        // containsAll is used rather than equality because the stub's static server map may hold
        // keys saved by other adapters.
        assertTrue(keys.containsAll(java.util.Arrays.asList(10, 11)));

        assertTrue(scope.deleteState(11));
        assertReceived("onStateDeleted(0 11)");
        scope.loadState(11);
        // 2002 is the stub's STATUS_STATE_KEY_NOT_FOUND, returned because deleteState removed key
        // 11 from the server maps.
        assertReceived("onStateLoaded(2002 11)");
        assertNull(scope.getStateLocalData(11));
        assertArrayEquals("a".getBytes(), scope.getStateLocalData(10));
    }

    @Test
    public void conflictingSaveIsResolvedWithItsToken() {
        signIn();
        scope.updateState(20, "mine".getBytes());
        // A second adapter stands for another device: it has its own seen versions but shares the
        // stub's server states.
        AppStateScope otherDevice = new GpgAndroidAdapter("Other").getAppStateScope();
        otherDevice.connect();
        // Loading records the current server version for this client, so its update below does not
        // conflict.
        otherDevice.loadState(20);
        otherDevice.updateState(20, "theirs".getBytes());

        // If scope saved version n and the other device then wrote n+1, scope still holds n, so
        // the stub raises a conflict carrying n+1 and the data "theirs".
        scope.updateState(20, "mine again".getBytes());
        assertReceived("onStateConflicted(0 20)");
        assertArrayEquals("theirs".getBytes(), scope.getStateConflictData(20));
        // The reset ensures the assertion below only sees what the resolve printed.
        messages.reset();
        // The token is the conflicting server version (n+1), which matches the stored version, so
        // the write goes through as n+2.
        scope.resolveState(20, scope.getStateConflictToken(20), "merged".getBytes());
        assertReceived("onStateLoaded(0 20)");
        otherDevice.loadState(20);
        assertArrayEquals("merged".getBytes(), otherDevice.getStateLocalData(20));
    }
}
