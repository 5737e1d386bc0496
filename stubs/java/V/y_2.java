/*
 * Stand-in for the media player library's Util, under the short name the app's build gave it.
 */
package V;

import android.os.Build;

public final class y_2 {
    /** Descripción del equipo para el registro. */
    public static final String e = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER
            + ", " + Build.VERSION.SDK_INT;

    private y_2() {
    }

    public static float h(float valor, float minimo, float maximo) {
        return Math.max(minimo, Math.min(valor, maximo));
    }
}
