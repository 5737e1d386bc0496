/*
 * Stand-in for the media player library's MediaItem.ClippingProperties, under the short name the app's build gave it.
 * The player stand-in neither clips nor plays live edges, so it holds nothing.
 */
package S;

public final class u_2 {
    public u_2(s_2 builder) {
    }
}
