// Stand-in for Google Play services' cloud-save callback, which no registry here serves.
package com.google.android.gms.appstate;

public interface OnStateDeletedListener {
    void onStateDeleted(int statusCode, int stateKey);
}
