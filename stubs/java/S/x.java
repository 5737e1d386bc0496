/*
 * Stand-in for the media player library's MediaItem.LocalConfiguration, under the short name the
 * app's build gave it: the item's address and its subtitle files.
 */
package S;

import android.net.Uri;

import java.util.List;

import r1.I_2;

public final class x {
    public final Uri a;
    /** Lista de {@link B_2}. */
    public final I_2 subtitulos;

    public x(Uri uri, String mime, Object drm, List claves, I_2 subtitulos, long imagenMs) {
        this.a = uri;
        this.subtitulos = subtitulos;
    }
}
