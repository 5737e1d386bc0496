/*
 * Stand-in for the media player library's PlaybackException, under the short name the app's build
 * gave it.
 */
package S;

public final class L_2 extends Exception {
    /** Código del error: 2001 sin conexión, 2002 tiempo agotado, 2004 estado HTTP, 2005 no existe. */
    public final int h;

    public L_2(String mensaje, Throwable causa, int codigo) {
        super(mensaje, causa);
        this.h = codigo;
    }
}
