/*
 * Stand-in for androidx.core's WindowInsetsControllerCompat: hides system bars and sets their
 * behaviour through the platform's window insets controller.
 */
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {

    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE =
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

    private final WindowInsetsController controlador;

    public WindowInsetsControllerCompat(Window window, View view) {
        this.controlador = window.getInsetsController();
    }

    public void setSystemBarsBehavior(int behavior) {
        controlador.setSystemBarsBehavior(behavior);
    }

    public void hide(int types) {
        controlador.hide(types);
    }
}
