/*
 * Opens ReproductorActivity the way the page does: Medios.reproducir makes MainActivity start it
 * for a result, abrir builds the activity from that intent, and the tests then drive its views and
 * the main looper clock. Static helpers build item arrays, reach the player object and root view,
 * read the large notice and press back; RedDeCasaTest reuses several of them. Results flow back by
 * handing the activity's result to MainActivity, which resolves the pending reproducir call.
 */
package live.zeroplay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import S.B_2;

/** El reproductor, abierto con Medios.reproducir desde la página. */
@RunWith(RobolectricTestRunner.class)
public class ReproductorTest {

    static JSArray items(String... urlYTitulo) {
        JSArray a = new JSArray();
        for (int i = 0; i < urlYTitulo.length; i += 2) {
            a.put(new JSObject().put("url", urlYTitulo[i]).put("titulo", urlYTitulo[i + 1]));
        }
        return a;
    }

    /** Abre el reproductor que la página pidió, con el intent que MainActivity lanzó. */
    static ReproductorActivity abrir(Pagina p) {
        // Peeks rather than takes the started-for-result intent, so it stays queued for the later
        // receiveResult step.
        Intent i = shadowOf(p.app).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ReproductorActivity.class, i).setup().get();
    }

    static Z.F_2 reproductor(ReproductorActivity r) {
        return (Z.F_2) ReproductorActivity.getPrincipal(r);
    }

    static ViewGroup raiz(Activity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** El aviso grande del reproductor, cuando se muestra. */
    static String aviso(ReproductorActivity r) {
        Pagina.hasta(() -> ReproductorActivity.getAviso(r).getVisibility() == View.VISIBLE);
        return ReproductorActivity.getAviso(r).getText().toString();
    }

    private static void atras(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void listaConSubtitulosTituloAtrasYPosicionDeVuelta() throws Exception {
        // A fresh directory per run keeps files from earlier runs out of the subtitle search.
        File dir = new File(System.getProperty("java.io.tmpdir"), "zp-lista-" + System.nanoTime());
        dir.mkdirs();
        // For dos.mkv, Dos.es.srt and dos.vtt are the expected matches despite case, while
        // otro.srt shares no base name, giving the two subtitles checked below.
        for (String n : new String[] { "uno.mp4", "dos.mkv", "Dos.es.srt", "dos.vtt", "tres.avi", "otro.srt" }) {
            java.nio.file.Files.write(new File(dir, n).toPath(), "datos".getBytes());
        }
        String base = "file://" + dir.getPath() + "/";
        Pagina p = new Pagina();
        // indice 1 selects Dos, and inicio 12000.9 is expected back from z.t() as 12000.
        Pagina.Llamada cerrar = p.llamar("Medios", "reproducir", "items",
                items(base + "uno.mp4", "Uno", base + "dos.mkv", "Dos", base + "tres.avi", "Tres"),
                "indice", 1, "inicio", 12000.9);
        ReproductorActivity r = abrir(p);
        Z.F_2 z = reproductor(r);
        Pagina.hasta(() -> z.A() == 3);
        assertEquals(1, z.r());
        assertEquals(12000, z.t());
        r1.I_2 subtitulos = z.elementoActual().b.subtitulos;
        assertEquals(2, subtitulos.size());
        B_2 srt = null;
        for (Object o : subtitulos) if (((B_2) o).etiqueta.equals("Dos.es.srt")) srt = (B_2) o;
        assertEquals("application/x-subrip", srt.mime);
        // The middle part of Dos.es.srt gives idioma es, and the srt suffix gives the subrip mime
        // type.
        assertEquals("es", srt.idioma);
        TextView titulo = (TextView) raiz(r).getChildAt(1);
        assertEquals("Dos", titulo.getText().toString());

        // Avanza con el reloj mientras reproduce; siguiente cambia el título.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Idling the looper 2 s moves 12000 to 14000, so playback follows the simulated clock.
        assertEquals(14000, z.t());
        // The controls sit inside the root's first child: child 2 is next and child 0 is previous.
        ViewGroup controles = (ViewGroup) ((ViewGroup) raiz(r).getChildAt(0)).getChildAt(0);
        controles.getChildAt(2).performClick();
        assertEquals("Tres", titulo.getText().toString());
        controles.getChildAt(0).performClick();
        // Going back to index 1 loads that item again, so the test waits for z.A() to reach 3
        // before checking z.r().
        Pagina.hasta(() -> z.A() == 3);
        assertEquals(1, z.r());

        // Atrás primero oculta los controles; luego cierra y devuelve posición e índice.
        assertEquals(View.VISIBLE, titulo.getVisibility());
        // The first back only hides the controls, title included, and leaves the activity open.
        atras(r);
        assertEquals(View.GONE, titulo.getVisibility());
        assertTrue(!r.isFinishing());
        // The 1 s idled here is what posicion reports below, about 1000 ms within a 100 ms
        // tolerance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        atras(r);
        assertTrue(r.isFinishing());
        // Robolectric does not pass the result between activities, so it is handed to MainActivity
        // by hand; only then does the pending reproducir call resolve.
        shadowOf(p.app).receiveResult(shadowOf(p.app).getNextStartedActivityForResult().intent,
                shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        JSObject res = Pagina.esperar(cerrar).datos;
        assertEquals(1000, res.getLong("posicion"), 100);
        assertEquals(0, res.getLong("duracion"));
        assertEquals(1, res.getInt("indice"));

        // Un intent con índice negativo y sin títulos abre el primero, sin título.
        Intent sin = new Intent(p.app, ReproductorActivity.class)
                .putExtra(ReproductorActivity.INDICE, -1)
                .putStringArrayListExtra(ReproductorActivity.URLS,
                        new java.util.ArrayList<>(java.util.List.of(base + "uno.mp4")));
        // Built directly with a negative INDICE and URLS but no titles, the activity plays the
        // first url and shows an empty title.
        ReproductorActivity s = Robolectric.buildActivity(ReproductorActivity.class, sin).setup().get();
        assertEquals("", ((TextView) raiz(s).getChildAt(1)).getText().toString());
    }

    @Test
    public void avisosPorCausa() throws Exception {
        // Each case opens a new player from a new reproducir call and reads its notice: a missing
        // local file gets the generic text, a 404 reply names the status, and a refused connection
        // gets the no-connection text.
        try (Servidor s = new Servidor().ruta("/no.mp4", 404, null, new byte[0])) {
            Pagina p = new Pagina();
            p.llamar("Medios", "reproducir", "items", items("file:///no/existe.mp4", "Falta"));
            assertEquals("No se pudo reproducir este video.", aviso(abrir(p)));
            p.llamar("Medios", "reproducir", "items", items(s.url("/no.mp4"), "Web"));
            assertEquals("El servidor contest\u00f3 con error 404.", aviso(abrir(p)));
            // Binding port 0 and closing right away yields a port with no listener, so connecting
            // to it is refused.
            ServerSocket cerrado = new ServerSocket(0);
            cerrado.close();
            p.llamar("Medios", "reproducir", "items",
                    items("http://127.0.0.1:" + cerrado.getLocalPort() + "/v.mp4", "Caido"));
            assertEquals("Sin conexi\u00f3n con el servidor del video.", aviso(abrir(p)));
        }
    }

    @Test
    public void mosaicoSinSonidoConErroresPorCamaraReintentosYOk() throws Exception {
        // Only the first camera's port has a listener; the other two point to the closed port, and
        // Entrada also gets a principal url for the single view.
        try (ServerSocket viva = new ServerSocket(0)) {
            ServerSocket apagada = new ServerSocket(0);
            int puerto = apagada.getLocalPort();
            apagada.close();
            JSArray camaras = items("rtsp://127.0.0.1:" + viva.getLocalPort() + "/sub", "Patio",
                    "rtsp://127.0.0.1:" + puerto + "/sub", "Entrada", "rtsp://127.0.0.1:" + puerto + "/b", "Cochera");
            camaras.getJSONObject(1).put("principal", "rtsp://127.0.0.1:" + puerto + "/principal");
            Pagina p = new Pagina();
            p.llamar("Medios", "reproducir", "items", camaras, "camaras", true);
            ReproductorActivity r = abrir(p);
            ViewGroup grilla = (ViewGroup) raiz(r).getChildAt(0);
            assertEquals(3, grilla.getChildCount());
            java.lang.reflect.Field lista = ReproductorActivity.class.getDeclaredField("players");
            lista.setAccessible(true);
            // Reads the private players list by reflection and expects Y equal to 0 on every
            // entry.
            for (Object z : (java.util.List<?>) lista.get(r)) assertEquals(0f, ((Z.F_2) z).Y, 0f);
            TextView entrada = (TextView) ((ViewGroup) grilla.getChildAt(1)).getChildAt(1);
            // Each tile's label is its second child; Entrada's gains the retry suffix while Patio
            // keeps just its title.
            Pagina.hasta(() -> entrada.getText().toString().contains("reintentando"));
            assertEquals("Entrada \u00b7 sin se\u00f1al, reintentando", entrada.getText().toString());
            assertEquals("Patio", ((TextView) ((ViewGroup) grilla.getChildAt(0)).getChildAt(1)).getText().toString());

            // La cámara vuelve: el reintento de 5 s la encuentra.
            try (ServerSocket vuelve = new ServerSocket(puerto, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                Pagina.hasta(() -> entrada.getText().toString().equals("Entrada"));
            }

            // Tapping a tile opens the single view with its principal url and the camaras flag
            // still set.
            grilla.getChildAt(1).performClick();
            Intent sola = shadowOf(r).getNextStartedActivity();
            assertEquals("rtsp://127.0.0.1:" + puerto + "/principal",
                    sola.getStringArrayListExtra("urls").get(0));
            assertTrue(sola.getBooleanExtra("camaras", false));
        }
    }
}
