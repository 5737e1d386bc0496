/*
 * Stand-in for the media player library's DefaultBandwidthMeter, under the short name the app's
 * build gave it: it measures nothing, and keeps its listeners.
 */
package r0;

import java.util.concurrent.CopyOnWriteArrayList;

public final class h implements d_2 {

    public static final class Oyentes {
        public final CopyOnWriteArrayList<c_2> i = new CopyOnWriteArrayList<>();
    }

    public final Oyentes b = new Oyentes();
}
