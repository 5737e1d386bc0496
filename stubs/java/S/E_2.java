/*
 * Stand-in for the media player library's MediaMetadata.Builder, under the short name the app's
 * build gave it.
 */
package S;

public final class E_2 {
    /** Título. */
    public CharSequence a;
}
