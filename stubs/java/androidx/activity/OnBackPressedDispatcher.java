/*
 * Stand-in for androidx.activity's OnBackPressedDispatcher: the back key runs the last enabled
 * callback added, else the activity's default.
 */
package androidx.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {

    private final Runnable porDefecto;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable porDefecto) {
        this.porDefecto = porDefecto;
    }

    /** owner es la actividad dueña; vive lo mismo que el despachador. */
    public void addCallback(Activity owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).isEnabled()) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        porDefecto.run();
    }
}
