/*
 * Stand-in for the media player library's MediaMetadata, under the short name the app's build gave
 * it.
 */
package S;

public final class F_2 {
    public static final F_2 B = new F_2(new E_2());

    public final CharSequence titulo;

    public F_2(E_2 datos) {
        this.titulo = datos.a;
    }
}
