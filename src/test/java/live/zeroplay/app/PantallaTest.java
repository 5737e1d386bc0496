/*
 * Drives the Pantalla plugin through Pagina against a Robolectric MainActivity, changing system
 * features on the shadow package manager between calls so each request sees the new device kind.
 * Device type, orientation and link opening are each checked, either from what the plugin returns
 * or from the activity state it changes.
 */
package live.zeroplay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PantallaTest {

    @Test
    public void infoDistingueTelefonoTeleYFireTv() throws Exception {
        Pagina p = new Pagina();
        // Features set on the shadow stay set, so the three info calls see touchscreen, then
        // touchscreen plus leanback, then all three; the vendor feature must therefore outrank
        // leanback for tipo to read firetv.
        ShadowPackageManager pm = shadowOf(p.app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        JSObject r = p.esperar("Pantalla", "info").datos;
        assertFalse(r.optBoolean("tele"));
        assertEquals("android", r.getString("tipo"));
        pm.setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertEquals("tv", p.esperar("Pantalla", "info").datos.getString("tipo"));
        pm.setSystemFeature("amazon.hardware.fire_tv", true);
        assertEquals("firetv", p.esperar("Pantalla", "info").datos.getString("tipo"));
    }

    @Test
    public void orientacionVerticalSoloFueraDeLaTele() {
        Pagina p = new Pagina();
        shadowOf(p.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        // With only touchscreen, modo vertical maps to sensor portrait; once leanback is also on,
        // the same request yields sensor landscape instead.
        p.esperar("Pantalla", "orientacion", "modo", "vertical");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, p.app.getRequestedOrientation());
        shadowOf(p.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        p.esperar("Pantalla", "orientacion", "modo", "vertical");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.app.getRequestedOrientation());
    }

    @Test
    public void webAbreSoloLasDireccionesPermitidas() {
        Pagina p = new Pagina();
        // A null error means the link was accepted; the started intent is then read back from the
        // shadow activity and must carry the new-task flag.
        assertNull(p.esperar("Pantalla", "web", "url", "https://wa.me/5215550000").error);
        Intent i = shadowOf(p.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://wa.me/5215550000", i.getDataString());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals("Solo reproductor.example o WhatsApp",
                p.esperar("Pantalla", "web", "url", "https://otro.example/").error);
        // The refused link must leave the started-activity queue empty, which holds because
        // getNextStartedActivity already took the earlier intent.
        assertNull(shadowOf(p.app).getNextStartedActivity());
    }
}
