/*
 * Stand-in for the media player library's MediaItem.RequestMetadata, under the short name the
 * app's build gave it.
 */
package S;

public final class y_2 {
    public static final y_2 a = new y_2();

    private y_2() {
    }
}
