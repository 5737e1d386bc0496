/*
 * Stand-in for the media player library's MediaSource, under the short name the app's build gave
 * it: an item and the way to open it.
 */
package n0;

import java.io.IOException;

public abstract class C_2 {
    public final S.C_2 elemento;

    protected C_2(S.C_2 elemento) {
        this.elemento = elemento;
    }

    /** Abre la fuente y lee sus primeros bytes; lanza lo que falló. */
    public abstract void abrir() throws IOException;
}
