/*
 * Downloads an APK on a single background thread, hashing it with SHA-256 as it streams into a
 * fixed cache file. It sends "avance" progress events to the web side and rejects the download
 * when the hash differs from the expected one. bajar only checks its arguments and queues
 * descargar. instalar then opens the system installer on the same file that archivo() names, so
 * the web side has to wait for bajar to resolve before calling instalar. tienePermiso gates
 * instalar and is also reported by info, and abrirPermiso opens the settings screen where that
 * permission is granted.
 */
package live.zeroplay.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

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
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Se encarga de bajar el APK de ZeroPlay y abrir el instalador. Le avisa a la app
 * web conforme baja y checa que el archivo no vaya daniado comparandolo contra su huella.
 */
@CapacitorPlugin(name = "Actualiza")
public class ActualizaPlugin extends Plugin {

    /**
     * A single thread runs downloads one after another, so two bajar calls never write the file at
     * the same time. The second waits, then deletes whatever the first one left.
     */
    private final ExecutorService hilo = Executors.newSingleThreadExecutor();

    /**
     * Every method uses this path. From Android N on it is a subfolder of the internal cache,
     * which instalar hands out through FileProvider. Older versions use the external cache and a
     * plain file Uri. If getExternalCacheDir returns null, the File ends up as a bare relative
     * name.
     */
    private File archivo() {
        File carpeta = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new File(getContext().getCacheDir(), "actualiza")
                : getContext().getExternalCacheDir();
        if (carpeta != null && !carpeta.exists()) carpeta.mkdirs();
        return new File(carpeta, "zeroplay.apk");
    }

    private void descargar(String url, PluginCall call, String huellaEsperada) {
        File destino = archivo();
        HttpURLConnection con = null;
        try {
            // The old APK goes first, so if this attempt fails, instalar finds no file rather than
            // a stale one.
            if (destino.exists()) destino.delete();
            // seguimos las redirecciones a mano, hasta 5 saltos
            String actual = url;
            int saltos = 0;
            // Follows at most 5 redirects. A sixth 3xx leaves the loop and is rejected by the
            // status check below.
            while (true) {
                con = (HttpURLConnection) new URL(actual).openConnection();
                // Automatic following is off so the loop can count hops and resolve relative
                // Location values itself.
                con.setInstanceFollowRedirects(false);
                con.setConnectTimeout(20000);
                con.setReadTimeout(60000);
                int c = con.getResponseCode();
                if (c >= 300 && c < 400 && saltos < 5) {
                    // Resolving against the current URL accepts relative values, for example
                    // "/files/a.apk" after a 302.
                    actual = new URL(new URL(actual), con.getHeaderField("Location")).toString();
                    con.disconnect();
                    saltos++;
                    continue;
                }
                break;
            }
            // Anything other than 200 is rejected with the status, including a 3xx left after the
            // fifth redirect.
            if (con.getResponseCode() != 200) {
                call.reject("El servidor respondio " + con.getResponseCode());
                return;
            }
            // This is -1 when the server sends no length. Progress then reports total 0, meaning
            // the size is unknown.
            long total = con.getContentLengthLong();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            long bajados = 0, ultimo = 0;
            try (InputStream in = con.getInputStream();
                 OutputStream out = new FileOutputStream(destino)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    md.update(buf, 0, n);
                    bajados += n;
                    // Progress goes out at most once per 262144 bytes. For a 1,000,000-byte file,
                    // events fire at 262144, 524288 and 786432. The final partial stretch gets no
                    // event; resolve reports the full count instead.
                    if (bajados - ultimo >= 262144) {
                        ultimo = bajados;
                        JSObject p = new JSObject();
                        p.put("bytes", bajados);
                        p.put("total", total > 0 ? total : 0);
                        notifyListeners("avance", p);
                    }
                }
            }
            // Produces lowercase hex with two digits per byte, 64 characters in all.
            // equalsIgnoreCase also accepts an uppercase expected hash.
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) hex.append(String.format("%02x", b));
            if (!hex.toString().equalsIgnoreCase(huellaEsperada)) {
                // With the mismatched file gone, a later instalar rejects with "No esta la
                // descarga" instead of opening it.
                destino.delete();
                call.reject("La descarga lleg\u00f3 da\u00f1ada.");
                return;
            }
            JSObject res = new JSObject();
            res.put("bytes", bajados);
            call.resolve(res);
        } catch (Exception e) {
            // Any failure (connect, timeout, read, write or a missing digest algorithm) deletes
            // the partial file and gives the same message.
            destino.delete();
            call.reject("No se pudo descargar: revisa tu internet.");
        } finally {
            // Closes the last connection; earlier redirect hops were already closed inside the
            // loop.
            if (con != null) con.disconnect();
        }
    }

    private boolean tienePermiso() {
        // Below Android O there is no per-app install permission to check here, so this is always
        // true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || getContext().getPackageManager().canRequestPackageInstalls();
    }

    @PluginMethod
    public void bajar(PluginCall call) {
        String url = call.getString("url");
        // The default "" means a missing sha256 falls into the empty check below; url has no
        // default, so it can be null.
        String huella = call.getString("sha256", "");
        if (url == null || huella == null || huella.isEmpty()) {
            call.reject("Falta url o sha256");
            return;
        }
        // Returns at once; the call is resolved or rejected later from the worker thread.
        hilo.execute(() -> descargar(url, call, huella));
    }

    @PluginMethod
    public void instalar(PluginCall call) {
        JSObject res = new JSObject();
        // A missing permission resolves with permiso false instead of rejecting, so the web side
        // can call abrirPermiso and then try again.
        if (!tienePermiso()) {
            res.put("permiso", false);
            call.resolve(res);
            return;
        }
        File apk = archivo();
        if (!apk.exists()) {
            call.reject("No esta la descarga");
            return;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // From N on the installer needs a content Uri; the authority must match a FileProvider
            // declared as the package name plus ".fileprovider".
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(getContext(),
                            getContext().getPackageName() + ".fileprovider", apk)
                    : Uri.fromFile(apk);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            // el instalador puede leer el archivo y abrirse en su propia tarea
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
            res.put("permiso", true);
            call.resolve(res);
        } catch (Exception e) {
            call.reject("No se pudo abrir el instalador");
        }
    }

    @PluginMethod
    public void abrirPermiso(PluginCall call) {
        try {
            // From O on this opens this app's own unknown-sources page; older versions only open
            // the general security settings.
            Intent i = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + getContext().getPackageName()))
                    : new Intent(Settings.ACTION_SECURITY_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
            call.resolve();
        } catch (Exception e) {
            call.reject("Este dispositivo no abre esa pantalla");
        }
    }

    @PluginMethod
    public void info(PluginCall call) {
        try {
            PackageInfo pi = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            JSObject res = new JSObject();
            // getLongVersionCode exists only from P on; before that the int versionCode is used.
            res.put("codigo", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? pi.getLongVersionCode() : pi.versionCode);
            res.put("nombre", pi.versionName);
            res.put("permiso", tienePermiso());
            call.resolve(res);
        } catch (Exception e) {
            call.reject("No se pudo leer la version");
        }
    }
}
