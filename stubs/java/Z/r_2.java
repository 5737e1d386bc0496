/*
 * Stand-in for the media player library's ExoPlayer.Builder, under the short name the app's build
 * gave it.
 */
package Z;

import android.content.Context;

public final class r_2 {
    /** Proveedor de la fábrica de fuentes. */
    public p_2 d;
    /** Ya se construyó el reproductor. */
    public boolean t;

    public r_2(Context contexto) {
    }
}
