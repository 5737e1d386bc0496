/*
 * Stand-in for the media player library's MediaLibraryInfo, under the short name the app's build
 * gave it.
 */
package S;

public final class D_2 {
    /** Módulos registrados, para el registro. */
    public static String b = "media3.common, media3.exoplayer";

    private D_2() {
    }
}
