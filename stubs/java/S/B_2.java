/*
 * Stand-in for the media player library's MediaItem.SubtitleConfiguration, under the short name
 * the app's build gave it: a subtitle file that goes with an item.
 */
package S;

import android.net.Uri;

public final class B_2 {
    public final Uri uri;
    public final String mime;
    public final String idioma;
    public final String etiqueta;

    public B_2(A_2 datos) {
        this.uri = datos.h;
        this.mime = datos.i;
        this.idioma = datos.j;
        this.etiqueta = datos.k;
    }
}
