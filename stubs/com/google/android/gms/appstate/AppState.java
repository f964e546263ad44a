// Stand-in for Google Play services' cloud-save state: one stored key and its data.
package com.google.android.gms.appstate;

public class AppState {
    private final int key;
    private final byte[] localData;

    AppState(int key, byte[] localData) {
        this.key = key;
        this.localData = localData;
    }

    public int getKey() {
        return key;
    }

    public byte[] getLocalData() {
        return localData;
    }
}
