/*
 * Stand-in for the media player library's MediaMetadata, under the short name the app's build gave
 * it. The player stand-in shows no metadata, so it holds nothing.
 */
package S;

public final class F_2 {
    public static final F_2 B = new F_2(new E_2());

    public F_2(E_2 datos) {
    }
}
