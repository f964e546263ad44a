// Stand-in for Google Play services' cloud-save client, which no registry here serves. Sign-in is plain:
// a device with a Google account connects. Cloud save is real, kept in this process as on the server.
package com.google.android.gms.appstate;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStateClient implements GooglePlayServicesClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;
    private static final String ACCOUNT_TYPE = "com.google";

    // The server's states, shared by every client (another client is another device).
    private static final Map<Integer, byte[]> storedData = new HashMap<>();
    private static final Map<Integer, String> storedVersions = new HashMap<>();
    private static int lastVersion = 0;

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Map<Integer, String> seenVersions = new HashMap<>();
    private boolean connected = false;

    private AppStateClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public static class Builder {
        private final AppStateClient client;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            client = new AppStateClient(context, callbacks, failedListener);
        }

        public AppStateClient create() {
            return client;
        }
    }

    @Override
    public void connect() {
        if (AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0) {
            connected = true;
            // In this stub the callbacks run synchronously inside connect(), while the real client
            // reports the connection later and asynchronously.
            callbacks.onConnected(null);
        } else {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {ACCOUNT_TYPE});
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void signOut() {
        connected = false;
        callbacks.onDisconnected();
    }

    /**
     * In this stub, state calls answer their listener before returning and never check connected.
     * The real client delivers results asynchronously and needs a connected client first.
     */
    public void loadState(OnStateLoadedListener listener, int stateKey) {
        if (!storedData.containsKey(stateKey)) {
            listener.onStateLoaded(STATUS_STATE_KEY_NOT_FOUND, stateKey, null);
            return;
        }
        seenVersions.put(stateKey, storedVersions.get(stateKey));
        listener.onStateLoaded(STATUS_OK, stateKey, storedData.get(stateKey));
    }

    public void updateStateImmediate(OnStateLoadedListener listener, int stateKey, byte[] data) {
        writeUnlessConflict(listener, stateKey, seenVersions.get(stateKey), data);
    }

    public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] data) {
        writeUnlessConflict(listener, stateKey, resolvedVersion, data);
    }

    private void writeUnlessConflict(OnStateLoadedListener listener, int stateKey, String version, byte[] data) {
        String stored = storedVersions.get(stateKey);
        if (stored != null && !stored.equals(version)) {
            listener.onStateConflict(stateKey, stored, data, storedData.get(stateKey));
            return;
        }
        String written = String.valueOf(++lastVersion);
        storedData.put(stateKey, data);
        storedVersions.put(stateKey, written);
        seenVersions.put(stateKey, written);
        listener.onStateLoaded(STATUS_OK, stateKey, data);
    }

    public void deleteState(OnStateDeletedListener listener, int stateKey) {
        storedData.remove(stateKey);
        storedVersions.remove(stateKey);
        seenVersions.remove(stateKey);
        listener.onStateDeleted(STATUS_OK, stateKey);
    }

    public void listStates(OnStateListLoadedListener listener) {
        List<AppState> states = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> state : storedData.entrySet())
            states.add(new AppState(state.getKey(), state.getValue()));
        listener.onStateListLoaded(STATUS_OK, new AppStateBuffer(states));
    }
}
