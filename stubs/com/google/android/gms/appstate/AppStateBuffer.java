// Stand-in for Google Play services' list of cloud-save states.
package com.google.android.gms.appstate;

import java.util.List;

public class AppStateBuffer {
    private final List<AppState> states;

    AppStateBuffer(List<AppState> states) {
        this.states = states;
    }

    public int getCount() {
        return states.size();
    }

    public AppState get(int i) {
        return states.get(i);
    }
}
