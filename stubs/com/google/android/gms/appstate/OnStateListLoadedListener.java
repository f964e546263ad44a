// Stand-in for Google Play services' cloud-save callback, which no registry here serves.
package com.google.android.gms.appstate;

public interface OnStateListLoadedListener {
    void onStateListLoaded(int statusCode, AppStateBuffer stateBuffer);
}
