/*
 * Stand-in for the media player library's TrackSelectionParameters, under the short name the app's build gave it.
 * The player stand-in passes none of its contents; it is only a listener parameter type.
 */
package S;

public final class c0_2 {
}
