/*
 * Wraps a Google Play app-state client so Unity can list, load, save, delete and resolve cloud
 * state slots keyed by an integer. Each public operation returns false at once when the client is
 * disconnected. Otherwise it starts an asynchronous request and returns true, and the outcome
 * later arrives in a listener. The listeners keep results in three maps keyed by state key, which
 * the getters read, and they notify Unity through the container with a "status key" string. Every
 * new connection clears the cached buffer and maps first.
 */
package com.lorsarel.gpg.android;

import android.os.Bundle;

import com.google.android.gms.appstate.AppStateBuffer;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateDeletedListener;
import com.google.android.gms.appstate.OnStateListLoadedListener;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class AppStateScope extends Scope {
    private static final String TAG = "Gpg" + AppStateScope.class.getSimpleName();
    /**
     * Both listeners are StateListener, and the name picks the Unity callback: loadState and
     * resolveState report through "onStateLoaded", while updateState reports through
     * "onStateSaved".
     */
    private OnStateLoadedListener onStateLoadedListener = new StateListener("onStateLoaded");
    private OnStateLoadedListener onStateSavedListener = new StateListener("onStateSaved");

    private class StateListener implements OnStateLoadedListener {
        private final String loadCallback;

        StateListener(String loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
            // A success caches the returned bytes, and any other status drops the cached entry, so
            // getStateLocalData then returns null; the conflict maps are left untouched here.
            if (statusCode == AppStateClient.STATUS_OK)
                localStates.put(stateKey, localData);
            else
                localStates.remove(stateKey);
            // For example status 0 on key 2 sends "0 2".
            container.unitySendStatus(loadCallback, statusCode + " " + stateKey);
        }

        @Override
        public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
            // A conflict keeps the local bytes, the server bytes and the version token side by
            // side, so Unity can read all three and pass the token back to resolveState.
            localStates.put(stateKey, localData);
            conflictStates.put(stateKey, serverData);
            conflictTokens.put(stateKey, resolvedVersion);
            // The status part is fixed at 0, since a conflict carries no status code.
            container.unitySendStatus("onStateConflicted", "0 " + stateKey);
        }
    }

    private AppStateClient client;
    private AppStateBuffer states;
    /**
     * Entries stay until a callback replaces or removes them or the next connection clears them.
     */
    private HashMap<Integer, byte[]> localStates = new HashMap<>();
    private HashMap<Integer, byte[]> conflictStates = new HashMap<>();
    private HashMap<Integer, String> conflictTokens = new HashMap<>();


    public AppStateScope(GpgAndroidAdapter container) {
        super(container);
        // This scope is passed as both listener arguments of the builder, so connection events
        // reach Scope.
        client = new AppStateClient.Builder(UnityPlayer.currentActivity, this, this).create();
        setBaseClient(client);
    }

    @Override
    public void signOut() {
        client.signOut();
    }

    @Override
    public void onConnected(Bundle connected) {
        // Cleared before the superclass handles the connection, so nothing cached from an earlier
        // connection is visible once it reports.
        states = null;
        localStates.clear();
        conflictStates.clear();
        conflictTokens.clear();

        super.onConnected(connected);
    }

    public AppStateClient getClient() {
        return client;
    }

    public boolean listStates() {
        if (!client.isConnected())
            return false;

        client.listStates(new OnStateListLoadedListener() {
            @Override
            public void onStateListLoaded(int statusCode, AppStateBuffer stateBuffer) {
                // The buffer is kept whatever the status, and getStates returns null until the
                // first listing arrives.
                states = stateBuffer;
                // Unlike the other callbacks, only the status is sent here, without a key.
                container.unitySendStatus("onStatesListLoaded", statusCode);
            }
        });

        return true;
    }

    public AppStateBuffer getStates() {
        return states;
    }

    public boolean deleteState(int stateKey) {
        if (!client.isConnected())
            return false;

        client.deleteState(new OnStateDeletedListener() {
            @Override
            public void onStateDeleted(int statusCode, int stateKey) {
                // Cached data for the key is dropped only on success, so a failed delete still
                // leaves it readable.
                if (statusCode == AppStateClient.STATUS_OK) {
                    localStates.remove(stateKey);
                    conflictStates.remove(stateKey);
                    conflictTokens.remove(stateKey);
                }
                container.unitySendStatus("onStateDeleted", statusCode + " " + stateKey);
            }
        }, stateKey);

        return true;
    }

    public boolean loadState(int stateKey) {
        if (!client.isConnected())
            return false;

        // The result comes back through StateListener; a false return means no request was sent
        // and no callback will follow.
        client.loadState(onStateLoadedListener, stateKey);

        return true;
    }

    public byte[] getStateLocalData(int stateKey) {
        return localStates.get(stateKey);
    }

    public byte[] getStateConflictData(int stateKey) {
        return conflictStates.get(stateKey);
    }

    public String getStateConflictToken(int stateKey) {
        return conflictTokens.get(stateKey);
    }

    public boolean resolveState(int stateKey, String resolvedVersion, byte[] resolvedData) {
        if (!client.isConnected())
            return false;

        // The resolved data goes through the load listener, so a success caches it as local data
        // and Unity hears "onStateLoaded".
        client.resolveState(onStateLoadedListener, stateKey, resolvedVersion, resolvedData);
        return true;
    }

    public boolean updateState(int stateKey, byte[] stateData) {
        if (!client.isConnected())
            return false;

        // The local cache is updated only from the callback's data on STATUS_OK, not from
        // stateData here.
        client.updateStateImmediate(onStateSavedListener, stateKey, stateData);
        return true;
    }
}
