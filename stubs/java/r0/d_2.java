/*
 * Stand-in for the media player library's BandwidthMeter interface, under the short name the app's
 * build gave it.
 */
package r0;

public interface d_2 {
}
