/*
 * Stand-in for the media player library's bandwidth meter listener entry, under the short name the
 * app's build gave it.
 */
package r0;

public final class c_2 {
    /** El oyente. */
    public final Object b;
    /** Ya se quitó. */
    public boolean c;

    public c_2(Object b) {
        this.b = b;
    }
}
