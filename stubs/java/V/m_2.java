/*
 * Stand-in for the media player library's Assertions and Log, under the short name the app's
 * build gave it.
 */
package V;

import android.util.Log;

public final class m_2 {
    private m_2() {
    }

    public static void i(boolean condicion) {
        if (!condicion) throw new IllegalStateException();
    }

    public static <T> T j(T valor) {
        if (valor == null) throw new NullPointerException();
        return valor;
    }

    public static void r(String etiqueta, String mensaje) {
        Log.i(etiqueta, mensaje);
    }
}
