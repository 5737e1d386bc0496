/*
 * Stand-in for the media player library's Player interface, under the short name the app's build gave it.
 * The player stand-in passes none of its contents; it is only a listener parameter type.
 */
package S;

public interface S_2 {
}
