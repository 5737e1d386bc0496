/*
 * Stand-in for the media player library's CueGroup (subtitle cues), under the short name the app's
 * build gave it. The player stand-in renders no subtitles, so it only holds the empty group.
 */
package U;

public final class c_2 {
    public static final c_2 b = new c_2();

    private c_2() {
    }
}
