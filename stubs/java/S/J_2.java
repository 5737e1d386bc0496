/*
 * Stand-in for the media player library's MimeTypes, under the short name the app's build gave it.
 */
package S;

import java.util.Locale;

public final class J_2 {
    private J_2() {
    }

    /** El tipo MIME normalizado: sin espacios y en minúsculas. */
    public static String o(String mime) {
        return mime == null ? null : mime.trim().toLowerCase(Locale.ROOT);
    }
}
