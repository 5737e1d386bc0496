/*
 * Stand-in for androidx.core's WindowInsetsControllerCompat implementation for Android 11 and up,
 * under the short name the app's build gave it: the platform's window insets controller.
 */
package G;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import a2.g_2;
import o1.i_2;

public class o0_2 extends g_2 {

    private final WindowInsetsController controlador;

    public o0_2(Window ventana, i_2 teclado, int tipo) {
        controlador = ventana.getInsetsController();
    }

    @Override
    public void L() {
        controlador.hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void x() {
        controlador.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
