/*
 * Checks the "Medios" plugin on the device's own files. The permission call requests video and
 * audio media access, reports the result, and skips the request when access is already held. Only
 * mounted storage volumes are listed. Folder listings put folders first, keep only known video and
 * image types, and refuse any path outside a volume with code "FUERA". Volumes are fake removable
 * entries added to Robolectric's StorageManager, backed by real folders under the app's files
 * directory.
 */
package live.zeroplay.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.storage.StorageManager;


import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Archivos del equipo: permiso, volúmenes y carpetas. */
@RunWith(RobolectricTestRunner.class)
public class MediosTest {

    /**
     * Creates the folder and registers it as a removable, non-primary volume labelled "USB " plus
     * the name, in the given mount state.
     */
    private static File volumen(Pagina p, String nombre, String estado) {
        File dir = new File(p.app.getFilesDir(), nombre);
        dir.mkdirs();
        shadowOf((StorageManager) p.app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder(nombre, dir, "USB " + nombre, Process.myUserHandle(), estado)
                        .setIsPrimary(false).setIsRemovable(true).build());
        return dir;
    }

    /** El sistema contesta la petición de permisos con el mismo resultado para todos. */
    private static void contestar(Pagina p, String[] permisos, int resultado) {
        // Takes the next started activity as the permission request and checks it asks for exactly
        // these permissions.
        Intent pedido = shadowOf(p.app).getNextStartedActivity();
        assertArrayEquals(permisos, pedido.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(p.app).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permisos)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { resultado, resultado }));
    }

    @Test
    public void permisoArchivosPideMediosYDiceSiSeConcedio() throws Exception {
        Pagina p = new Pagina();
        String[] medios = { Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO };
        Pagina.Llamada l = p.llamar("Medios", "permisoArchivos");
        contestar(p, medios, PackageManager.PERMISSION_DENIED);
        // A denied answer makes the call resolve with ok false.
        assertFalse(Pagina.esperar(l).datos.getBoolean("ok"));

        l = p.llamar("Medios", "permisoArchivos");
        // Granting in the shadow before answering lets later permission checks see the access as
        // held.
        shadowOf(p.app).grantPermissions(medios);
        contestar(p, medios, PackageManager.PERMISSION_GRANTED);
        assertTrue(Pagina.esperar(l).datos.getBoolean("ok"));
        // Ya concedido, contesta sin preguntar.
        assertTrue(p.esperar("Medios", "permisoArchivos").datos.getBoolean("ok"));
        // The third call starts no new request because access is already held.
        assertNull(shadowOf(p.app).getNextStartedActivity());
    }

    @Test
    public void volumenesSoloMontados() throws Exception {
        Pagina p = new Pagina();
        // A read-only mount still counts as mounted, while "unmounted" is left out, so only this
        // volume is listed.
        File usb = volumen(p, "usb", "mounted_ro");
        volumen(p, "sacada", "unmounted");
        JSONArray v = p.esperar("Medios", "volumenes").datos.getJSONArray("volumenes");
        assertEquals(1, v.length());
        assertEquals("USB usb", v.getJSONObject(0).getString("nombre"));
        assertEquals(usb.getAbsolutePath(), v.getJSONObject(0).getString("ruta"));
        assertTrue(v.getJSONObject(0).getBoolean("extraible"));
    }

    @Test
    public void listarCarpetasPrimeroSoloTiposConocidosYDentroDeUnVolumen() throws Exception {
        Pagina p = new Pagina();
        File usb = volumen(p, "usb", "mounted");
        new File(usb, "b").mkdir();
        // Of these five files, the dot-prefixed one and the .txt are left out, and the upper-case
        // .JPG is still typed as an image. With the folder that makes four items.
        for (String n : new String[] { "c.mkv", "A.mp4", ".oculto.mp4", "nota.txt", "foto.JPG" }) {
            new File(usb, n).createNewFile();
        }
        JSONArray items = p.esperar("Medios", "listar", "ruta", usb.getPath()).datos.getJSONArray("items");
        assertEquals(4, items.length());
        assertEquals("b", items.getJSONObject(0).getString("nombre"));
        assertTrue(items.getJSONObject(0).getBoolean("carpeta"));
        assertEquals("A.mp4", items.getJSONObject(1).getString("nombre"));
        assertEquals("video", items.getJSONObject(1).getString("tipo"));
        assertEquals("file://" + usb.getPath() + "/A.mp4", items.getJSONObject(1).getString("url"));
        assertEquals("c.mkv", items.getJSONObject(2).getString("nombre"));
        assertEquals("imagen", items.getJSONObject(3).getString("tipo"));

        // A path that climbs out with "/.." is refused.
        assertEquals("FUERA", p.esperar("Medios", "listar", "ruta", usb.getPath() + "/../..").codigo);
        // A sibling whose path merely starts with the volume's path is also refused, so the check
        // is not a plain string prefix.
        assertEquals("FUERA", p.esperar("Medios", "listar", "ruta", usb.getPath() + "x").codigo);
    }
}
