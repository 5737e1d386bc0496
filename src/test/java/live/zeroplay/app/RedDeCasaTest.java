/*
 * Calls the Medios plugin's discovery and browsing methods against servers reached through the
 * red.* system properties, and feeds the SMB files and camera streams it finds into
 * ReproductorActivity. Each test gets a fresh Pagina from the @Before step. The helpers wrap
 * common calls: smb returns the items array, smbError the rejection code, camara the single camera
 * found and flujos the stream reply for it. Most calls use esperar so the main looper runs until
 * the plugin answers; a few use llamar and read error at once, which only works when the rejection
 * arrives during the call itself.
 */
package live.zeroplay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;

import android.net.Uri;

import androidx.media3.datasource.DataSpec;

import com.getcapacitor.JSObject;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Búsqueda y exploración contra los servidores de la red aislada que arma scripts/probar.sh
 * (Samba, minidlna y la cámara ONVIF); fuera de ella no corren.
 */
@RunWith(RobolectricTestRunner.class)
public class RedDeCasaTest {
    private final String host = System.getProperty("red.host");
    private Pagina p;

    @Before
    public void enLaRedAislada() {
        // When red.host is unset, assumeNotNull marks every test here as skipped rather than
        // failed, and no Pagina is built.
        assumeNotNull(host);
        p = new Pagina();
    }

    private JSONArray smb(String recurso, String ruta, String usuario, String clave) throws Exception {
        return p.esperar("Medios", "explorarSmb", "host", host, "recurso", recurso, "ruta", ruta,
                "usuario", usuario, "clave", clave).datos.getJSONArray("items");
    }

    /**
     * Takes the host as a parameter so a host other than red.host can be tried, always logs in as
     * red.usuario, and returns codigo, which stays null if the call resolves.
     */
    private String smbError(String h, String recurso, String ruta, String clave) {
        return p.esperar("Medios", "explorarSmb", "host", h, "recurso", recurso, "ruta", ruta,
                "usuario", System.getProperty("red.usuario"), "clave", clave).codigo;
    }

    private JSONObject camara() throws Exception {
        // A 1500 ms search must find exactly one camera; flujos and the camera tests all take its
        // xaddr from this result.
        JSONArray c = p.esperar("Medios", "buscarCamaras", "ms", 1500).datos.getJSONArray("camaras");
        assertEquals(1, c.length());
        return c.getJSONObject(0);
    }

    /**
     * Searches for the camera again on every call, then asks for its streams as red.camara.usuario
     * with the given password.
     */
    private Pagina.Llamada flujos(String clave) throws Exception {
        return p.esperar("Medios", "flujosCamara", "xaddr", camara().getString("xaddr"),
                "usuario", System.getProperty("red.camara.usuario"), "clave", clave);
    }

    @Test
    public void buscarCamarasEncuentraLaCamara() throws Exception {
        JSONObject c = camara();
        assertEquals("C\u00e1mara patio", c.getString("nombre"));
        assertTrue(c.getString("xaddr").matches("http://[\\d.]+:\\d+/onvif/device_service"));
    }

    @Test
    public void flujosCamaraConYSinLaClave() throws Exception {
        String clave = System.getProperty("red.camara.clave");
        JSONArray f = flujos(clave).datos.getJSONArray("flujos");
        assertEquals(2, f.length());
        assertEquals("Principal", f.getJSONObject(0).getString("nombre"));
        assertEquals(1920, f.getJSONObject(0).getInt("ancho"));
        assertEquals(360, f.getJSONObject(1).getInt("alto"));
        // The second stream's url carries the user and the given password before the host; a wrong
        // password yields code AUTH instead.
        assertTrue(f.getJSONObject(1).getString("url").matches("rtsp://admin:" + clave + "@[\\d.]+:\\d+/secundario"));
        assertEquals("AUTH", flujos("otra").codigo);
        // The ftp scheme is refused without waiting, so error is read straight after llamar.
        assertEquals("C\u00e1mara no v\u00e1lida", p.llamar("Medios", "flujosCamara", "xaddr", "ftp://x/").error);
    }

    @Test
    public void lasCamarasDeOnvifLleganAlReproductor() throws Exception {
        JSONArray f = flujos(System.getProperty("red.camara.clave")).datos.getJSONArray("flujos");
        // The tile plays the second, smaller stream while principal holds the first one, 1920
        // wide, for the single-camera view.
        JSObject cam = new JSObject().put("url", f.getJSONObject(1).getString("url"))
                .put("principal", f.getJSONObject(0).getString("url")).put("titulo", "Patio");
        p.llamar("Medios", "reproducir", "items", new com.getcapacitor.JSArray().put(cam), "camaras", true);
        Z.F_2 z = ReproductorTest.reproductor(ReproductorTest.abrir(p));
        // Passes once z.A() reaches 3 within the 30 s that Pagina.hasta allows.
        Pagina.hasta(() -> z.A() == 3);
    }

    @Test
    public void buscarDlnaYExplorarSusCarpetas() throws Exception {
        // Takes the first server from a 1500 ms search; its control value is then used for every
        // explorarDlna call.
        JSONObject s = p.esperar("Medios", "buscarDlna", "ms", 1500).datos.getJSONArray("servidores").getJSONObject(0);
        assertEquals("ZP DLNA", s.getString("nombre"));
        assertTrue(s.getString("modelo").contains("MiniDLNA"));
        assertTrue(s.getString("icono").endsWith(".png"));
        String control = s.getString("control");
        // Without an id the root is browsed; passing an item's id browses into that container.
        JSONArray raiz = p.esperar("Medios", "explorarDlna", "control", control).datos.getJSONArray("items");
        JSONObject carpetas = raiz.getJSONObject(0);
        assertEquals("Browse Folders", carpetas.getString("titulo"));
        assertEquals(3, carpetas.getInt("hijos"));
        JSONArray dentro = p.esperar("Medios", "explorarDlna", "control", control,
                "id", carpetas.getString("id")).datos.getJSONArray("items");
        // Muchas tiene 205 fotos: llegan las dos páginas de Browse, sin repetir ninguna.
        JSONObject muchas = dentro.getJSONObject(1);
        assertEquals("Muchas", muchas.getString("titulo"));
        JSONArray todas = p.esperar("Medios", "explorarDlna", "control", control,
                "id", muchas.getString("id")).datos.getJSONArray("items");
        // Collecting ids into a set means an item repeated across the two Browse pages would bring
        // the count below 205.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < todas.length(); i++) ids.add(todas.getJSONObject(i).getString("id"));
        assertEquals(205, ids.size());
        JSONObject fotos = dentro.getJSONObject(0);
        assertEquals("Fotos", fotos.getString("titulo"));
        JSONObject foto = p.esperar("Medios", "explorarDlna", "control", control,
                "id", fotos.getString("id")).datos.getJSONArray("items").getJSONObject(0);
        assertEquals("imagen", foto.getString("tipo"));
        assertEquals(632, foto.getLong("tamano"));
        assertTrue(foto.getString("url").startsWith("http://"));
        // A file url as control is refused at once, so error is read right after llamar.
        assertEquals("Servidor no valido", p.llamar("Medios", "explorarDlna", "control", "file:///x").error);
    }

    @Test
    public void buscarSmbEncuentraElEquipoConSuNombre() throws Exception {
        JSONArray e = p.esperar("Medios", "buscarSmb").datos.getJSONArray("equipos");
        assertEquals(1, e.length());
        assertEquals(host, e.getJSONObject(0).getString("ip"));
        assertEquals("ZPNAS", e.getJSONObject(0).getString("nombre"));
    }

    @Test
    public void explorarSmbRecursosYCarpetas() throws Exception {
        // Empty share and path list the host's two shares; the public share and its subfolder are
        // browsed with empty user and password.
        JSONArray r = smb("", "", "", "");
        assertEquals(2, r.length());
        assertEquals("videos", r.getJSONObject(0).getString("nombre"));
        JSONArray v = smb("videos", "", "", "");
        assertEquals(3, v.length());
        assertTrue(v.getJSONObject(0).getBoolean("carpeta"));
        assertEquals("a.mp4", v.getJSONObject(1).getString("nombre"));
        assertEquals("smb://" + host + "/videos/a.mp4", v.getJSONObject(1).getString("url"));
        // The expected order puts a.mp4 before B.mkv, so entries are not sorted by plain character
        // code.
        assertEquals("B.mkv", v.getJSONObject(2).getString("nombre"));
        assertEquals("smb://" + host + "/videos/serie/c01.mp4",
                smb("videos", "serie", "", "").getJSONObject(0).getString("url"));
        JSONArray privado = smb("privado", "", System.getProperty("red.usuario"), System.getProperty("red.clave"));
        assertEquals("secreto.mp4", privado.getJSONObject(0).getString("nombre"));
        // Unlike camera stream urls, SMB file urls carry no credentials, even for the share that
        // needed a login.
        assertFalse(privado.getJSONObject(0).getString("url").contains("@"));
    }

    @Test
    public void explorarSmbRechaza() {
        String clave = System.getProperty("red.clave");
        assertEquals("AUTH", smbError(host, "privado", "", "mala"));
        assertEquals("NO_EXISTE", smbError(host, "videos", "no-existe", clave));
        // A host other than red.host yields FUERA even with the password from red.clave.
        assertEquals("FUERA", smbError("203.0.113.5", "videos", "", clave));
        // The path with backslash parent steps is refused at once with a message rather than a
        // code.
        assertEquals("Ruta no v\u00e1lida", p.llamar("Medios", "explorarSmb", "host", host,
                "recurso", "videos", "ruta", "serie\\..\\..").error);
    }

    @Test
    public void elReproductorLeeVideosDeSmb() throws Exception {
        String url = smb("videos", "", "", "").getJSONObject(1).getString("url");
        p.llamar("Medios", "reproducir", "items", ReproductorTest.items(url, "A"));
        Z.F_2 z = ReproductorTest.reproductor(ReproductorTest.abrir(p));
        Pagina.hasta(() -> z.A() == 3);
        // Desde la posición pedida y solo el largo pedido.
        SmbDataSource fuente = (SmbDataSource) new SmbDataSource.Fabrica(p.app).createDataSource();
        byte[] b = new byte[16];
        // A DataSpec at position 1 with length 3 opens for exactly 3 bytes, so the 16-byte read
        // returns bytes 1 to 3 only and the next read returns -1.
        assertEquals(3, fuente.open(new DataSpec(Uri.parse(url), 1, 3)));
        assertEquals("ide", new String(b, 0, fuente.read(b, 0, 16)));
        assertEquals(-1, fuente.read(b, 0, 16));
        fuente.close();
        // A missing file on the same share shows the generic playback notice.
        p.llamar("Medios", "reproducir", "items", ReproductorTest.items("smb://" + host + "/videos/falta.mp4", "F"));
        assertEquals("No se pudo reproducir este video.", ReproductorTest.aviso(ReproductorTest.abrir(p)));
    }
}
