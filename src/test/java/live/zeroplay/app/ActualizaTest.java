/*
 * Runs the "Actualiza" plugin through the Pagina page helper against a local Servidor. It checks
 * that a download is verified by SHA-256 before it can be installed, that a failed check deletes
 * the file, and that the install permission setting is reached when the permission is missing. It
 * also checks the version reported from the manifest.
 */
package live.zeroplay.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.getcapacitor.JSObject;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActualizaTest {

    /**
     * Returns the lowercase hex of the digest, two characters per byte, so a byte 0x0a becomes
     * "0a".
     */
    private static String sha256(byte[] datos) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(datos)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test
    public void bajarCompruebaLaHuellaEInstalarDaElProveedor() throws Exception {
        // The fixed seed gives the same 600,000 bytes on every run.
        byte[] apk = new byte[600_000];
        new Random(7).nextBytes(apk);
        try (Servidor s = new Servidor().ruta("/zp.apk", 200, null, apk)) {
            Pagina p = new Pagina();
            List<JSObject> avance = p.escuchar("Actualiza", "avance");
            JSObject r = p.esperar("Actualiza", "bajar", "url", s.url("/zp.apk"),
                    "sha256", sha256(apk).toUpperCase()).datos;
            assertEquals(apk.length, r.getLong("bytes"));
            // This 600,000-byte download produces exactly two progress events.
            assertEquals(2, avance.size());

            shadowOf(p.app.getPackageManager()).setCanRequestPackageInstalls(true);
            assertTrue(p.esperar("Actualiza", "instalar").datos.getBoolean("permiso"));
            Intent i = shadowOf(p.app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", i.getType());
            // The installer receives a content URI from the app's file provider with read
            // permission granted. Reading it returns exactly the downloaded bytes.
            assertEquals(Uri.parse("content://live.zeroplay.app.fileprovider/actualiza/zeroplay.apk"), i.getData());
            assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = p.app.getContentResolver().openInputStream(i.getData())) {
                assertArrayEquals(apk, in.readAllBytes());
            }

            // Con otra huella el archivo se borra.
            assertEquals("La descarga lleg\u00f3 da\u00f1ada.", p.esperar("Actualiza", "bajar",
                    "url", s.url("/zp.apk"), "sha256", sha256(new byte[1])).error);
            assertFalse(new File(p.app.getCacheDir(), "actualiza/zeroplay.apk").exists());
            assertEquals("No esta la descarga", p.esperar("Actualiza", "instalar").error);
            // A call with url but no sha256 is rejected before anything is downloaded.
            assertEquals("Falta url o sha256", p.esperar("Actualiza", "bajar", "url", s.url("/zp.apk")).error);
        }
    }

    @Test
    public void sinPermisoInstalarLoDiceYAbrirPermisoLlevaAlAjuste() throws Exception {
        Pagina p = new Pagina();
        shadowOf(p.app.getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(p.esperar("Actualiza", "instalar").datos.getBoolean("permiso"));
        // Without the install permission, instalar reports permiso false and starts no activity.
        assertNull(shadowOf(p.app).getNextStartedActivity());
        p.esperar("Actualiza", "abrirPermiso");
        Intent i = shadowOf(p.app).getNextStartedActivity();
        // abrirPermiso opens the unknown-sources setting for this app's own package.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, i.getAction());
        assertEquals("package:live.zeroplay.app", i.getDataString());
    }

    @Test
    public void infoDaLaVersionDelManifiesto() throws Exception {
        JSObject r = new Pagina().esperar("Actualiza", "info").datos;
        // These are the version code and name of the manifest the tests run with.
        assertEquals(1, r.getLong("codigo"));
        assertEquals("1.0", r.getString("nombre"));
    }
}
