/*
 * Exposes to the web layer a plugin that downloads a URL into the app's private "red" folder, plus
 * calls that inspect one saved file, empty the folder and read a device identifier. bajar checks
 * its arguments and then works on a pooled thread: it follows redirects by hand, streams the body
 * into a .tmp file while emitting "avance" events, and renames that file to the final name. info
 * and bajar share carpeta and limpio, so the same nombre maps to the same file.
 */
package live.zeroplay.app;

import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Bajada por HttpURLConnection a la carpeta "red" de la app.
// Sigue los redirects a mano y devuelve los primeros bytes del archivo en "inicio".

@CapacitorPlugin(name = "Red")
public class RedPlugin extends Plugin {

    /**
     * Up to four downloads run at once; further bajar calls wait in the pool's queue.
     */
    private final ExecutorService hilos = Executors.newFixedThreadPool(4);
    private static final String UA = "VLC/3.0.20 LibVLC/3.0.20";

    /**
     * Creates the folder on first use, so every caller can write into it or list it.
     */
    private File carpeta() {
        File d = new File(getContext().getFilesDir(), "red");
        if (!d.exists()) d.mkdirs();
        return d;
    }

    /**
     * Each character other than a letter, digit, dot, underscore or hyphen becomes an underscore,
     * so "a/b c.mp4" becomes "a_b_c.mp4"; null yields an empty string.
     */
    private static String limpio(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @PluginMethod
    public void bajar(PluginCall call) {
        final String url = call.getString("url");
        final String nombre = limpio(call.getString("nombre"));
        // Each read is bounded by this many milliseconds (default 120000), while connecting is
        // capped at 20000.
        final int ms = call.getInt("ms", 120000);
        if (url == null || nombre.isEmpty()) {
            call.reject("Falta url o nombre");
            return;
        }
        // The call is resolved or rejected from the worker thread, so bajar returns before the
        // download ends.
        hilos.execute(() -> {
            File destino = new File(carpeta(), nombre);
            File tmp = new File(carpeta(), nombre + ".tmp");
            HttpURLConnection con = null;
            try {
                String actual = url;
                int saltos = 0;
                while (true) {
                    con = (HttpURLConnection) new URL(actual).openConnection();
                    // Redirects are handled in the loop, so a relative Location resolves against
                    // the current URL and hops are counted.
                    con.setInstanceFollowRedirects(false);
                    con.setConnectTimeout(Math.min(ms, 20000));
                    con.setReadTimeout(ms);
                    con.setRequestProperty("User-Agent", UA);
                    int cod = con.getResponseCode();
                    // After five hops, or when Location is missing, the 3xx response leaves the
                    // loop and is reported as the status.
                    if (cod >= 300 && cod < 400 && saltos < 5) {
                        String loc = con.getHeaderField("Location");
                        if (loc == null) break;
                        actual = new URL(new URL(actual), loc).toString();
                        con.disconnect();
                        saltos++;
                        continue;
                    }
                    break;
                }
                // A status outside 200-299 resolves with only "status" rather than rejecting.
                int status = con.getResponseCode();
                JSObject res = new JSObject();
                res.put("status", status);
                if (status < 200 || status >= 300) {
                    call.resolve(res);
                    return;
                }
                // This is -1 when the server sends no length, and progress events then report
                // total 0.
                long total = con.getContentLengthLong();
                InputStream in = con.getInputStream();
                OutputStream out;
                byte[] buf = new byte[65536];
                long leidos = 0;
                long ultimo = 0;
                int n;
                // Collects the first 64 bytes of the body across however many reads they span, for
                // "inicio".
                byte[] cab = new byte[64];
                int cabLen = 0;
                try {
                    out = new FileOutputStream(tmp);
                    try {
                        while ((n = in.read(buf)) > 0) {
                            if (cabLen < cab.length) {
                                int c = Math.min(n, cab.length - cabLen);
                                System.arraycopy(buf, 0, cab, cabLen, c);
                                cabLen += c;
                            }
                            out.write(buf, 0, n);
                            leidos += n;
                            // Fires "avance" once per mebibyte gained, for example at 1048576 and
                            // again at 2097152 bytes.
                            if (leidos - ultimo >= 1048576L) {
                                ultimo = leidos;
                                JSObject ev = new JSObject();
                                ev.put("bytes", leidos);
                                ev.put("total", total > 0 ? total : 0);
                                notifyListeners("avance", ev);
                            }
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                // Because the body goes to .tmp first, a failed download leaves the final name
                // untouched; the old file is removed so the rename can take its place.
                if (destino.exists()) destino.delete();
                if (!tmp.renameTo(destino)) {
                    call.reject("No se pudo guardar el archivo");
                    return;
                }
                res.put("ruta", destino.getAbsolutePath());
                res.put("bytes", leidos);
                String inicio = new String(cab, 0, cabLen, StandardCharsets.UTF_8);
                res.put("inicio", inicio);
                call.resolve(res);
            } catch (Exception e) {
                // On any exception the partial .tmp is removed, and the rejection carries the
                // exception's class and message.
                tmp.delete();
                call.reject("Sin respuesta: " + e.getClass().getSimpleName() + " " + e.getMessage());
            } finally {
                if (con != null) con.disconnect();
            }
        });
    }

    @PluginMethod
    public void info(PluginCall call) {
        // A missing nombre cleans to an empty string, which names the folder itself.
        File f = new File(carpeta(), limpio(call.getString("nombre")));
        JSObject res = new JSObject();
        res.put("existe", f.exists());
        if (f.exists()) {
            res.put("ruta", f.getAbsolutePath());
            res.put("modificado", f.lastModified());
            res.put("bytes", f.length());
        }
        call.resolve(res);
    }

    @PluginMethod
    public void borrar(PluginCall call) {
        // listFiles returns null if the folder cannot be listed, and the call still resolves.
        File[] hijos = carpeta().listFiles();
        if (hijos != null) for (File f : hijos) f.delete();
        call.resolve();
    }

    @PluginMethod
    public void huella(PluginCall call) {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        JSObject res = new JSObject();
        // The value is prefixed with "android-", or is an empty string when the system returns
        // null.
        res.put("huella", id == null ? "" : "android-" + id);
        call.resolve(res);
    }
}
