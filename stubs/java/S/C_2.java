/*
 * Stand-in for the media player library's MediaItem, under the short name the app's build gave it.
 */
package S;

public final class C_2 {
    public final x b;

    public C_2(String id, u_2 recorte, x local, w_2 vivo, F_2 metadatos, y_2 pedido) {
        this.b = local;
    }
}
