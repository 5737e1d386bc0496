/*
 * Stand-in for the media player library's MediaItem.SubtitleConfiguration.Builder, under the short
 * name the app's build gave it.
 */
package S;

import android.net.Uri;

public final class A_2 {
    public Uri h;
    public String i;
    public String j;
    public String k;
}
