/*
 * Stand-in for androidx.core's WindowInsetsCompat: the inset types, as the platform numbers them.
 */
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {

    private WindowInsetsCompat() {
    }

    public static final class Type {
        private Type() {
        }

        public static int statusBars() {
            return WindowInsets.Type.statusBars();
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }
    }
}
