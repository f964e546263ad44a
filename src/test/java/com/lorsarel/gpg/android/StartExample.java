package com.lorsarel.gpg.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in started as the game starts it; what it prints is what the game receives. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        AppStateScope appState = new GpgAndroidAdapter("GooglePlayGames").getAppStateScope();

        // No Google account yet: ConnectionResolver asks the user to add one.
        appState.connect();
        ConnectionResolver resolver = Robolectric.buildActivity(ConnectionResolver.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(resolver).receiveResult(shadowOf(resolver).peekNextStartedActivity(), Activity.RESULT_OK, null);

        appState.updateState(0, "level 3".getBytes());
        appState.updateState(1, "120 coins".getBytes());
        appState.loadState(0);
        appState.loadState(1);
        appState.listStates();
    }
}
