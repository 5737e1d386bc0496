/*
 * Capacitor plugin "Medios" that gives the web layer media access. It asks for storage permission,
 * lists storage volumes and folders, and finds cameras, DLNA servers and SMB hosts on the local
 * network through Onvif, Dlna and Smb, then browses what they offer. It also starts
 * ReproductorActivity with a playlist and returns the playback position when that activity closes.
 * Folder listing and all network work run on the cached pool hilo, and each task resolves or
 * rejects its own PluginCall from that worker thread. Discovery holds a WiFi multicast lock for
 * the length of the search, and the pool is shut down when the plugin is destroyed.
 */
package live.zeroplay.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

@CapacitorPlugin(
    name = "Medios",
    permissions = {
        @Permission(
            alias = "medios",
            strings = { Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO }
        ),
        @Permission(
            alias = "almacen",
            strings = { Manifest.permission.READ_EXTERNAL_STORAGE }
        )
    }
)
public class MediosPlugin extends Plugin {

    // Extensions are stored lowercase and without the dot, because tipoDe lowercases the extension
    // before matching. No extension appears in more than one of the three lists.
    private static final List<String> VIDEO = Arrays.asList(
        "mp4", "mkv", "avi", "mov", "m4v", "webm", "ts", "m2ts", "mts",
        "3gp", "wmv", "flv", "mpg", "mpeg", "vob"
    );
    private static final List<String> AUDIO = Arrays.asList(
        "mp3", "m4a", "aac", "flac", "wav", "ogg", "opus", "wma"
    );
    private static final List<String> IMAGEN = Arrays.asList(
        "jpg", "jpeg", "png", "webp", "gif", "heic", "bmp"
    );

    // Todo esto corre lejos del hilo de la interfaz. La red y el disco no caben ahí.
    private final ExecutorService hilo = Executors.newCachedThreadPool();

    // Desde Android 13 el permiso se pide por tipo de medio.
    private String aliasArchivos() {
        // On API 33 and later this picks the alias that asks for READ_MEDIA_VIDEO and
        // READ_MEDIA_AUDIO. On older versions it picks the alias for READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "medios" : "almacen";
    }

    @PluginMethod
    public void permisoArchivos(PluginCall call) {
        // When the permission is already granted, the call is answered at once with ok true and no
        // prompt is shown. Otherwise Capacitor shows the prompt and then calls trasPermiso by
        // name, so that string must stay equal to the method's name.
        if (getPermissionState(aliasArchivos()) == PermissionState.GRANTED) {
            JSObject r = new JSObject();
            r.put("ok", true);
            call.resolve(r);
            return;
        }
        requestPermissionForAlias(aliasArchivos(), call, "trasPermiso");
    }

    @PermissionCallback
    private void trasPermiso(PluginCall call) {
        JSObject r = new JSObject();
        // A refusal still resolves, with ok false, so callers must read the flag instead of
        // waiting for a rejection.
        r.put("ok", getPermissionState(aliasArchivos()) == PermissionState.GRANTED);
        call.resolve(r);
    }

    // getDirectory() existe desde la API 30; antes se llama a getPath() por reflexión.
    private File directorio(StorageVolume vol) {
        // From API 30 on, the public getDirectory call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return vol.getDirectory();
        }
        try {
            // Any failure here returns null, whether the method is missing, the call throws, or
            // the path is null and the File constructor throws. Callers then skip that volume.
            return new File((String) StorageVolume.class.getMethod("getPath").invoke(vol));
        } catch (Exception e) {
            return null;
        }
    }

    @PluginMethod
    public void volumenes(PluginCall call) {
        JSArray out = new JSArray();
        StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);

        // getStorageVolumes needs API 24. Below that, or when the service is missing, the single
        // entry comes from Environment.getExternalStorageDirectory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sm != null) {
            for (StorageVolume vol : sm.getStorageVolumes()) {
                // Only mounted or read-only mounted volumes are listed. For example, an ejected SD
                // card in any other state is skipped.
                if (!"mounted".equals(vol.getState()) && !"mounted_ro".equals(vol.getState())) continue;
                File dir = directorio(vol);
                if (dir == null) continue;

                JSObject v = new JSObject();
                // The primary volume gets a fixed Spanish label, and every other volume uses the
                // description the system gives it.
                v.put("nombre", vol.isPrimary() ? "Memoria del dispositivo" : vol.getDescription(getContext()));
                v.put("ruta", dir.getAbsolutePath());
                v.put("extraible", vol.isRemovable());
                out.put(v);
            }
        } else {
            // The fallback entry is always reported as not removable.
            JSObject v = new JSObject();
            v.put("nombre", "Memoria del dispositivo");
            v.put("ruta", Environment.getExternalStorageDirectory().getAbsolutePath());
            v.put("extraible", false);
            out.put(v);
        }

        JSObject r = new JSObject();
        r.put("volumenes", out);
        call.resolve(r);
    }

    // Lista una carpeta: primero las subcarpetas, luego los archivos que se saben abrir.
    private void listarCarpeta(String ruta, PluginCall call) {
        File dir = new File(ruta);

        // Solo rutas dentro de un volumen de almacenamiento.
        if (!dentroDeVolumen(dir)) { call.reject("Fuera de la memoria", "FUERA"); return; }

        // The requested folder is checked against the mounted volumes before it is read.
        File[] hijos = dir.listFiles();

        // listFiles() no lanza excepción cuando no deja leer: devuelve null
        // y nada más.
        if (hijos == null) { call.reject("Sin permiso para leer esta carpeta", "SIN_PERMISO"); return; }

        // Sorting on !isDirectory puts false (folders) before true (files), and then sorts by
        // lowercase name. For example, "b", "A.mp4" and "a" (a folder) become "a", "b", "A.mp4".
        Arrays.sort(hijos, Comparator
            .comparing((File f) -> !f.isDirectory())
            .thenComparing(f -> f.getName().toLowerCase(Locale.ROOT)));

        JSArray out = new JSArray();
        for (File f : hijos) {
            // Names that start with a dot are dropped, and this includes hidden folders.
            if (f.getName().startsWith(".")) continue;

            JSObject o = new JSObject();
            o.put("nombre", f.getName());
            o.put("ruta", f.getAbsolutePath());

            if (f.isDirectory()) {
                o.put("carpeta", true);
            } else {
                // Folders are always kept, while files are kept only when tipoDe recognises them.
                // A ".txt" file, for example, never reaches the list.
                String tipo = tipoDe(f.getName());
                if (tipo == null) continue;      // no es algo que se sepa abrir
                o.put("tipo", tipo);
                o.put("url", Uri.fromFile(f).toString());
                o.put("tamano", f.length());
            }
            out.put(o);
        }

        JSObject r = new JSObject();
        r.put("items", out);
        call.resolve(r);
    }

    // Takes the text after the last dot, lowercases it and checks video, then audio, then image.
    // "Clip.MP4" gives "mp4" and so "video", "a.tar.gz" gives "gz" and so null, and "notes" has no
    // dot and gives null. nombre must not be null.
    public static String tipoDe(String nombre) {
        String ext = nombre.contains(".")
            ? nombre.substring(nombre.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)
            : "";
        if (VIDEO.contains(ext)) return "video";
        if (AUDIO.contains(ext)) return "audio";
        if (IMAGEN.contains(ext)) return "imagen";
        return null;
    }

    @PluginMethod
    public void listar(PluginCall call) {
        // A missing ruta becomes an empty string, which still goes through the volume check in
        // listarCarpeta.
        String ruta = call.getString("ruta", "");
        // The reply comes later from the worker thread, not from this method.
        hilo.execute(() -> listarCarpeta(ruta, call));
    }

    @PluginMethod
    public void buscarCamaras(PluginCall call) {
        // The wait in milliseconds is handed to Onvif.buscar unchanged, with 3500 as the default.
        int ms = call.getInt("ms", 3500);
        hilo.execute(() -> buscarCamarasCuerpo(ms, call));
    }

    private void buscarCamarasCuerpo(int ms, PluginCall call) {
        // The lock is released in finally, so it is freed even when the search throws. A null
        // lock, with no WiFi service or a failed acquire, still lets the search run.
        WifiManager.MulticastLock lock = candado();
        try {
            JSObject r = new JSObject();
            r.put("camaras", Onvif.buscar(ms));
            call.resolve(r);
        } catch (Exception e) {
            // Unlike the SMB search, this rejection includes the exception's message after the
            // fixed text.
            call.reject("No se pudo buscar en la red: " + e.getMessage(), "RED");
        } finally {
            if (lock != null) lock.release();
        }
    }

    // ============================================================
    // DLNA/UPnP
    // ============================================================

    @PluginMethod
    public void buscarDlna(PluginCall call) {
        // Uses the same 3500 ms default as the camera search.
        int ms = call.getInt("ms", 3500);
        hilo.execute(() -> buscarDlnaCuerpo(ms, call));
    }

    private void buscarDlnaCuerpo(int ms, PluginCall call) {
        WifiManager.MulticastLock lock = candado();
        try {
            JSObject r = new JSObject();
            // Same lock handling as buscarCamarasCuerpo, with the result filed under "servidores".
            r.put("servidores", Dlna.buscar(ms));
            call.resolve(r);
        } catch (Exception e) {
            call.reject("No se pudo buscar en la red: " + e.getMessage(), "RED");
        } finally {
            if (lock != null) lock.release();
        }
    }

    // Explora un contenedor de un servidor DLNA.
    @PluginMethod
    public void explorarDlna(PluginCall call) {
        // In the UPnP ContentDirectory scheme, object id "0" is the root container, so a call
        // without id browses from the top.
        String control = call.getString("control", "");
        String id = call.getString("id", "0");
        // Only absolute http or https URLs are passed to Dlna. Anything else is rejected on the
        // calling thread before any work is scheduled.
        if (!control.startsWith("http://") && !control.startsWith("https://")) {
            call.reject("Servidor no valido"); return;
        }
        hilo.execute(() -> explorarDlnaCuerpo(control, id, call));
    }

    private static void explorarDlnaCuerpo(String control, String id, PluginCall call) {
        try {
            JSObject r = new JSObject();
            r.put("items", Dlna.explorar(control, id));
            call.resolve(r);
        } catch (Exception e) {
            // The full exception goes only to the log, and JS receives a fixed message with code
            // SERVIDOR.
            Log.w("ZeroPlay", "DLNA explorar", e);
            call.reject("El servidor no contestó", "SERVIDOR");
        }
    }

    @PluginMethod
    public void buscarSmb(PluginCall call) {
        hilo.execute(() -> buscarSmbCuerpo(call));
    }

    private static void buscarSmbCuerpo(PluginCall call) {
        try {
            JSObject r = new JSObject();
            // Any failure of Smb.buscar becomes a plain RED rejection with no detail.
            r.put("equipos", Smb.buscar());
            call.resolve(r);
        } catch (Exception e) {
            call.reject("No se pudo buscar en la red", "RED");
        }
    }

    @PluginMethod
    public void explorarSmb(PluginCall call) {
        // The host is trimmed before Smb.esLocalConPuerto checks it. A host that fails the check
        // is rejected with FUERA before any credentials are read.
        String host = call.getString("host", "").trim();

        // Solo equipos de la red local.
        if (!Smb.esLocalConPuerto(host)) {
            call.reject("Ese equipo no está en tu red de casa", "FUERA");
            return;
        }

        String usuario = call.getString("usuario", "");
        String clave = call.getString("clave", "");
        String recurso = call.getString("recurso", "");
        String ruta = call.getString("ruta", "");

        // The share name may not contain either slash, and the path may not contain "..". For
        // example, ruta "a/../b" is refused.
        if (recurso.contains("\\") || recurso.contains("/") || ruta.contains("..")) {
            call.reject("Ruta no válida"); return;
        }

        hilo.execute(() -> {
            try {
                JSObject r = new JSObject();
                // An empty recurso lists the host's shares through Smb.recursos. Otherwise the
                // folder ruta inside that share is listed.
                r.put("items", recurso.isEmpty()
                    ? Smb.recursos(host, usuario, clave)
                    : Smb.listar(host, usuario, clave, recurso, ruta));
                call.resolve(r);
            } catch (Exception e) {
                Log.w("ZeroPlay", "SMB explorar", e);
                // The message and the code are both worked out from the same exception text, so
                // they always agree.
                call.reject(mensajeSmb(e), codigoSmb(e));
            }
        });
    }

    // Mensaje legible para cada código de error SMB.
    private static String mensajeSmb(Throwable e) {
        // AUTH has no case of its own, so it falls to the default credentials message.
        switch (codigoSmb(e)) {
            case "INVITADO":  return "Este equipo no deja entrar sin usuario. Escribe el usuario y la contraseña de la computadora.";
            case "NO_EXISTE": return "Esa carpeta ya no existe en el equipo.";
            case "RED":       return "El equipo no contestó. Revisa que esté prendido y en la misma red.";
            default:          return "El equipo rechazó el usuario o la contraseña.";
        }
    }

    private static String codigoSmb(Throwable e) {
        // Matching runs on the whole cause chain as one string, so a status buried in a wrapped
        // cause is still found.
        String s = cadena(e);

        // The checks run in order, so text that holds both an access status and a not-found status
        // is classed AUTH.
        if (s.contains("STATUS_LOGON_FAILURE") || s.contains("STATUS_ACCESS_DENIED")
                || s.contains("STATUS_ACCOUNT") || s.contains("STATUS_WRONG_PASSWORD"))
            return "AUTH";
        if (s.contains("STATUS_BAD_NETWORK_NAME") || s.contains("STATUS_OBJECT_NAME_NOT_FOUND")
                || s.contains("STATUS_OBJECT_PATH_NOT_FOUND"))
            return "NO_EXISTE";
        if (s.contains("STATUS_NOT_SUPPORTED") || s.contains("STATUS_USER_SESSION_DELETED"))
            return "INVITADO";
        // Text with no recognised status is treated as an unreachable host.
        return "RED";
    }

    private static String cadena(Throwable e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            // Each link adds its simple class name and message. A null message is appended as the
            // text "null".
            sb.append(t.getClass().getSimpleName()).append(' ').append(t.getMessage()).append(' ');
        }
        return sb.toString();
    }

    // Sin el candado multicast el WiFi descarta las respuestas de la búsqueda.
    private WifiManager.MulticastLock candado() {
        try {
            // The WiFi service is taken from the application context rather than the plugin's
            // context.
            WifiManager wifi = (WifiManager) getContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) return null;

            WifiManager.MulticastLock lock = wifi.createMulticastLock("zeroplay-busqueda");
            // Without reference counting, one release frees the lock no matter how many times it
            // was acquired.
            lock.setReferenceCounted(false);
            lock.acquire();
            return lock;
        } catch (Exception e) {
            // Any failure, such as a SecurityException from acquire, yields null and the search
            // goes on without the lock.
            return null;
        }
    }

    @PluginMethod
    public void flujosCamara(PluginCall call) {
        String xaddr = call.getString("xaddr", "");
        // The device service address must be an absolute http or https URL.
        if (!xaddr.startsWith("http://") && !xaddr.startsWith("https://")) {
            call.reject("Cámara no válida"); return;
        }

        String usuario = call.getString("usuario", "");
        String clave = call.getString("clave", "");

        hilo.execute(() -> flujosCamaraCuerpo(call, xaddr, usuario, clave));
    }

    private static void flujosCamaraCuerpo(PluginCall call, String xaddr, String usuario, String clave) {
        try {
            // The object built by Onvif.flujos is sent back as the whole reply.
            call.resolve(Onvif.flujos(xaddr, usuario, clave));
        } catch (Exception e) {
            Log.w("ZeroPlay", "ONVIF flujos", e);

            // Distingue credenciales rechazadas de una cámara que no contestó.
            String m = e.getMessage() == null ? "" : e.getMessage();
            // Only an exception whose message is exactly "auth" maps to AUTH. A null or any other
            // message becomes ONVIF.
            if (m.equals("auth"))
                call.reject("Usuario o contraseña incorrectos", "AUTH");
            else
                call.reject("La cámara no contestó por ONVIF", "ONVIF");
        }
    }

    @PluginMethod
    public void reproducir(PluginCall call) {
        JSONArray items = call.getArray("items");
        // A missing or empty items array is rejected before any work starts.
        if (items == null || items.length() == 0) {
            call.reject("Sin videos"); return;
        }

        ArrayList<String> rutas = new ArrayList<>();
        ArrayList<String> nombres = new ArrayList<>();
        ArrayList<String> gemelos = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            // Entries that are not JSON objects are skipped.
            JSONObject o = items.optJSONObject(i);
            if (o == null) continue;
            String url = o.optString("url", "");
            // Solo esquemas conocidos; smb:// solo hacia equipos locales.
            if (!url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("rtsp://")
                && !url.startsWith("file://") && !url.startsWith("content://")
                && !url.startsWith("smb://")) continue;

            // An smb URL is kept only when its host passes Smb.esLocal.
            if (url.startsWith("smb://") && !Smb.esLocal(Uri.parse(url).getHost())) continue;

            // The three lists grow together, so index k in each one describes the same accepted
            // item. Because skipped entries leave no gap, positions here can differ from positions
            // in the input array.
            rutas.add(url);
            nombres.add(o.optString("titulo", ""));
            // Si no hay "principal", se usa la propia url.
            gemelos.add(o.optString("principal", url));
        }
        // Rejection happens only when every entry was filtered out.
        if (rutas.isEmpty()) { call.reject("Liga no valida"); return; }

        // The extras urls, titulos, principales, indice, inicio and camaras are what
        // ReproductorActivity receives.
        Intent i = new Intent(getContext(), ReproductorActivity.class);
        i.putStringArrayListExtra("urls", rutas);
        i.putStringArrayListExtra("titulos", nombres);
        i.putStringArrayListExtra("principales", gemelos);
        i.putExtra("indice", call.getInt("indice", 0));
        // The start time is truncated to a whole number, so 12.9 becomes 12.
        i.putExtra("inicio", (long) call.getDouble("inicio", 0.0).doubleValue());
        // Boolean.TRUE.equals turns a null value into false.
        i.putExtra("camaras", Boolean.TRUE.equals(call.getBoolean("camaras", false)));

        // alCerrar devuelve la posición cuando se cierra el reproductor.
        startActivityForResult(call, i, "alCerrar");
    }

    @ActivityCallback
    private void alCerrar(PluginCall call, ActivityResult result) {
        // With no saved call there is nothing to answer.
        if (call == null) return;

        JSObject r = new JSObject();
        Intent i = result.getData();
        // If the activity returned no data Intent, posicion, duracion and indice all come back as
        // 0.
        r.put("posicion", i != null ? i.getLongExtra("posicion", 0L) : 0L);
        r.put("duracion", i != null ? i.getLongExtra("duracion", 0L) : 0L);
        r.put("indice", i != null ? i.getIntExtra("indice", 0) : 0);
        call.resolve(r);
    }

    @Override public void handleOnDestroy() {
        // shutdownNow interrupts the running workers, and any execute after it throws
        // RejectedExecutionException.
        hilo.shutdownNow();
        super.handleOnDestroy();
    }

    // La ruta canónica tiene que caer dentro de algún volumen montado.
    private boolean dentroDeVolumen(File f) {
        try {
            // The canonical path has ".." and symbolic links resolved, so a path like "/x/../y" is
            // judged by where it really leads.
            String canonica = f.getCanonicalPath();
            StorageManager sm = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);

            // A path counts as inside when it equals a volume root or starts with that root plus
            // "/". The separator stops "/mnt/ab" from matching the root "/mnt/a".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sm != null) {
                for (StorageVolume vol : sm.getStorageVolumes()) {
                    File v = directorio(vol);
                    if (v == null) continue;
                    // La ruta canónica ya no tiene "..": basta comparar el prefijo.
                    if (canonica.equals(v.getCanonicalPath()) || canonica.startsWith(v.getCanonicalPath() + "/")) return true;
                }
                return false;
            }
            // Below API 24 this is a plain prefix test against the external storage root, with no
            // separator added.
            return canonica.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath());
        } catch (Exception e) {
            // A failure while resolving paths, such as an IOException, counts as outside, and
            // listarCarpeta then rejects with FUERA.
            return false;
        }
    }
}
