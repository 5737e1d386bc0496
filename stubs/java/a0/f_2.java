/*
 * Stand-in for the media player library's DefaultAnalyticsCollector, under the short name the app's
 * build gave it: it collects nothing, and can be released on its handler.
 */
package a0;

import V.u_2;

public final class f_2 {
    public final u_2 o;
    boolean liberado;

    public f_2(u_2 o) {
        this.o = o;
    }
}
