/*
 * Starts MainActivity through Pagina and checks the state it reaches. Plugins must register in a
 * fixed order, and the window, content view and WebView must all share one background color. The
 * status and navigation bars must be hidden, return on swipe, and hide again when focus comes
 * back. Back must first be offered to the page's JavaScript and send the app to the background
 * only when the page does not answer "true".
 */
package live.zeroplay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** El arranque (también el comando de inicio del README): plugins, negro, barras y atrás. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    /**
     * Assumes each background is a ColorDrawable; any other drawable makes the cast fail.
     */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * The bars count as hidden only when neither the status bars nor the navigation bars are among
     * the requested visible types.
     */
    private static boolean barrasOcultas(MainActivity app) {
        int barras = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        return (app.getWindow().getInsetsController().getRequestedVisibleTypes() & barras) == 0;
    }

    @Test
    public void arrancaConSusPluginsEnNegroYSinBarras() {
        MainActivity app = new Pagina().app;
        System.out.println("MainActivity " + ActivityLifecycleMonitorRegistry.getInstance()
                .getLifecycleStageOf(app) + " con los plugins "
                + app.getBridge().nombresDePlugins());
        // The list compares order as well as names, so registering the plugins in a different
        // order fails.
        assertEquals(Arrays.asList("Red", "Externo", "Pantalla", "Medios", "Actualiza"),
                new ArrayList<>(app.getBridge().nombresDePlugins()));
        // The same ARGB value is checked on the decor view, the content view and the WebView, so
        // no layer shows a different color.
        assertEquals(0xFF07070A, color(app.getWindow().getDecorView()));
        assertEquals(0xFF07070A, color(app.findViewById(android.R.id.content)));
        assertEquals(0xFF07070A, shadowOf(app.getBridge().getWebView()).getBackgroundColor());
        assertTrue(barrasOcultas(app));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                app.getWindow().getInsetsController().getSystemBarsBehavior());

        // Un diálogo las muestra; al volver el foco se ocultan de nuevo.
        app.getWindow().getInsetsController().show(WindowInsets.Type.systemBars());
        assertFalse(barrasOcultas(app));
        // Regaining window focus must hide the bars again after something else showed them.
        app.onWindowFocusChanged(true);
        assertTrue(barrasOcultas(app));
    }

    @Test
    public void atrasPreguntaALaPaginaPrimero() {
        MainActivity app = new Pagina().app;
        app.getOnBackPressedDispatcher().onBackPressed();
        // Back evaluates JavaScript in the WebView. Answering "true" means the page handled it, so
        // the task stays in front.
        shadowOf(app.getBridge().getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(shadowOf(app).isTaskMovedToBack());

        // Sin zpAtras (o con otra respuesta) la app se va al fondo.
        app.getOnBackPressedDispatcher().onBackPressed();
        // The string "null" stands for a page that returned nothing, which sends the task to the
        // back.
        shadowOf(app.getBridge().getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(shadowOf(app).isTaskMovedToBack());
    }
}
