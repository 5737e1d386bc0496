/*
 * Stand-in for androidx.core's WindowInsetsControllerCompat implementation for Android 8 to 10,
 * under the short name the app's build gave it: the decor view's system UI flags.
 */
package G;

import android.view.View;
import android.view.Window;

import a2.g_2;
import o1.i_2;

public final class p0_2 extends g_2 {

    private final View decor;

    public p0_2(Window ventana, i_2 teclado, int tipo) {
        decor = ventana.getDecorView();
    }

    @Override
    public void L() {
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void x() {
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
