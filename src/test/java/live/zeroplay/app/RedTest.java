/*
 * Exercises the Red plugin's download, file info, cleanup and device id methods, with Servidor for
 * HTTP and Pagina for the calls. Downloads land in red/ under the app's files directory, which
 * info and borrar then inspect.
 */
package live.zeroplay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.getcapacitor.JSObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RedTest {

    @Test
    public void bajarSigueLaRedireccionYAvisaElAvance() throws Exception {
        // 2,500,000 bytes cross the 1 MiB mark (1,048,576) and the 2 MiB mark (2,097,152) but no
        // third, which is why exactly two avance events are expected.
        byte[] cuerpo = new byte[2_500_000];
        Arrays.fill(cuerpo, (byte) 'x');
        byte[] inicio = "#EXTM3U lista de canales".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(inicio, 0, cuerpo, 0, inicio.length);
        // The relative Location b/lista.m3u resolves against /a to /b/lista.m3u, so bajar has to
        // follow the redirect to reach the body.
        try (Servidor s = new Servidor().ruta("/a", 302, "b/lista.m3u", new byte[0])
                .ruta("/b/lista.m3u", 200, null, cuerpo)) {
            Pagina p = new Pagina();
            // The listener is registered before bajar so no progress event is missed.
            List<JSObject> avance = p.escuchar("Red", "avance");
            JSObject r = p.esperar("Red", "bajar", "url", s.url("/a"), "nombre", "mi lista.m3u").datos;
            assertEquals(200, r.getInt("status"));
            assertEquals(cuerpo.length, r.getLong("bytes"));
            // inicio is the first 64 bytes as text: the 24-byte header followed by x filler.
            assertEquals(new String(cuerpo, 0, 64, StandardCharsets.UTF_8), r.getString("inicio"));
            // The space in the requested name becomes an underscore in the saved file name.
            assertTrue(r.getString("ruta").endsWith("/red/mi_lista.m3u"));
            assertEquals(cuerpo.length, new File(r.getString("ruta")).length());
            assertEquals(2, avance.size());
            // El aviso sale con la lectura (hasta 64 KiB) que pasa del MiB.
            long primero = avance.get(0).getLong("bytes");
            assertTrue(primero >= 1048576L && primero <= 1048576L + 65536);
            assertEquals(cuerpo.length, avance.get(0).getLong("total"));
        }
    }

    @Test
    public void bajarSinExitoSoloDaElEstado() throws Exception {
        try (Servidor s = new Servidor().ruta("/no", 404, null, "no".getBytes())) {
            Pagina p = new Pagina();
            JSObject r = p.esperar("Red", "bajar", "url", s.url("/no"), "nombre", "x.m3u").datos;
            assertEquals(404, r.getInt("status"));
            // A 404 reply reports only status, with no ruta; a call without nombre is rejected
            // outright.
            assertFalse(r.has("ruta"));
            assertEquals("Falta url o nombre", p.esperar("Red", "bajar", "url", s.url("/no")).error);
        }
    }

    @Test
    public void infoYBorrar() throws Exception {
        Pagina p = new Pagina();
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red/epg.xml");
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), "<tv/>".getBytes());
        JSObject r = p.esperar("Red", "info", "nombre", "epg.xml").datos;
        assertTrue(r.getBoolean("existe"));
        // bytes is the file length, 5 for the five characters written.
        assertEquals(5, r.getLong("bytes"));
        // borrar takes no options and removes the file, so the same info call then reports existe
        // false.
        p.esperar("Red", "borrar");
        assertFalse(p.esperar("Red", "info", "nombre", "epg.xml").datos.getBoolean("existe"));
    }

    @Test
    public void huellaDelEquipo() throws Exception {
        Pagina p = new Pagina();
        // huella is the ANDROID_ID secure setting with the prefix android-.
        Settings.Secure.putString(p.app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals("android-abc123", p.esperar("Red", "huella").datos.getString("huella"));
    }
}
