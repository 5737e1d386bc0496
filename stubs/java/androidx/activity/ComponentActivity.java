/*
 * Stand-in for androidx.activity's ComponentActivity (androidx is not served here): an Activity
 * whose back key goes through its OnBackPressedDispatcher.
 */
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {

    private final OnBackPressedDispatcher despachador =
            new OnBackPressedDispatcher(() -> super.onBackPressed());

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return despachador;
    }

    @Override
    public void onBackPressed() {
        despachador.onBackPressed();
    }
}
