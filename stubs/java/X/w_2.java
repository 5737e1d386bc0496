/*
 * Stand-in for the media player library's HttpDataSource.InvalidResponseCodeException, under the
 * short name the app's build gave it.
 */
package X;

import java.io.IOException;

public final class w_2 extends IOException {
    /** El estado HTTP. */
    public final int k;

    public w_2(int k) {
        super("Response code: " + k);
        this.k = k;
    }
}
