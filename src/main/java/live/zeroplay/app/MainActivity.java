/*
 * Registers the native plugins before the bridge starts, then paints every layer black and hides
 * the system bars, hiding them again whenever focus returns. The back button goes to the page's
 * zpAtras function first; the task only moves to the background when that doesn't return true.
 */
package live.zeroplay.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class MainActivity extends BridgeActivityConPlugins {

    /**
     * Pantalla completa: oculta las barras del sistema, que se pueden mostrar
     * un momento deslizando desde el borde.
     */
    private void pantallaCompleta() {
        Window w = getWindow();
        WindowInsetsControllerCompat ic = new WindowInsetsControllerCompat(w, w.getDecorView());
        ic.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        ic.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
    }

    @Override
    public void onCreate(Bundle instanceState) {
        // Registration has to come before super.onCreate, which builds the bridge with the plugins
        // registered so far.
        registerPlugin(RedPlugin.class);
        registerPlugin(ExternoPlugin.class);
        registerPlugin(PantallaPlugin.class);
		registerPlugin(MediosPlugin.class);
        Canal.registrar(this); // cada canal nuevo se agrega en Canal
        super.onCreate(instanceState);
        // Runs after super.onCreate so the bridge and its WebView already exist.
        fondoNegro();
        pantallaCompleta();

        // El boton atras se lo pasamos primero a la app web.
        // Solo si la web dice que no habia nada abierto, la app se va al fondo.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView v = getBridge() != null ? getBridge().getWebView() : null;
                if (v == null) {
                    moveTaskToBack(true);
                    return;
                }
                // The expression is true only when zpAtras exists and returns exactly true. The
                // callback gets the string "true" only in that case, so a missing function or any
                // other value sends the app to the background.
                v.evaluateJavascript(
                    "(window.zpAtras && window.zpAtras()) === true",
                    res -> {
                        if (!"true".equals(res)) moveTaskToBack(true);
                    });
            }
        });
    }

    /**
     * Pintamos de negro la ventana, el decorView, el contenido, el WebView y su padre,
     * asi no queda ninguna orilla con el color por default.
     */
    private void fondoNegro() {
        // ARGB with full alpha, so the color is opaque.
        final int negro = 0xFF07070A;
        getWindow().getDecorView().setBackgroundColor(negro);
        View cont = findViewById(android.R.id.content);
        if (cont != null) cont.setBackgroundColor(negro);
        WebView wv = getBridge() != null ? getBridge().getWebView() : null;
        if (wv != null) {
            wv.setBackgroundColor(negro);
            if (wv.getParent() instanceof View) {
                ((View) wv.getParent()).setBackgroundColor(negro);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs or a return from another app, and hiding the bars again
        // restores full screen.
        if (hasFocus) pantallaCompleta();
    }
}
