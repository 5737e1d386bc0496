/*
 * Stand-in for the media player library's BasePlayer, under the short name the app's build gave it.
 */
package B0;

public abstract class e_2 {
    /** Reproduce (play). */
    public abstract void g();
}
