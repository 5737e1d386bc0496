/*
 * Stand-in for androidx.core's WindowInsetsControllerCompat implementation for Android 15, under
 * the short name the app's build gave it: the same as Android 11's.
 */
package G;

import android.view.Window;

import o1.i_2;

public final class q0_2 extends o0_2 {
    public q0_2(Window ventana, i_2 teclado, int tipo) {
        super(ventana, teclado, tipo);
    }
}
