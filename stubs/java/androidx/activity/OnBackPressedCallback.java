/*
 * Stand-in for androidx.activity's OnBackPressedCallback: one handler of the back key.
 */
package androidx.activity;

public abstract class OnBackPressedCallback {

    private final boolean activo;

    public OnBackPressedCallback(boolean enabled) {
        this.activo = enabled;
    }

    public final boolean isEnabled() {
        return activo;
    }

    public abstract void handleOnBackPressed();
}
