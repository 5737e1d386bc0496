/*
 * Stand-in for androidx.core's SoftwareKeyboardControllerCompat, under the short name the app's
 * build gave it. The player screen shows no keyboard, so it holds nothing.
 */
package o1;

import android.view.View;

public final class i_2 {
    public i_2(View vista) {
    }
}
