/*
 * Stand-in for the media player library's MediaItem.LiveConfiguration.Builder, under the short name the app's build gave it.
 * The player stand-in neither clips nor plays live edges, so it holds nothing.
 */
package S;

public final class v_2 {
}
