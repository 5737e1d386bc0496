/*
 * Stand-in for the media player library's ExoPlayer interface (the library is not served here).
 */
package androidx.media3.exoplayer;

public interface ExoPlayer extends S.S_2 {
}
