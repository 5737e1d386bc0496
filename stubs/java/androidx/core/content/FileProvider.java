/*
 * Stand-in for androidx.core's FileProvider: content:// Uris for files under the roots that the
 * provider's android.support.FILE_PROVIDER_PATHS xml declares (cache-path), and the provider
 * opens those files for reading.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

    /** Raíces declaradas: nombre en la Uri -> carpeta canónica. */
    private static Map<String, File> raices(Context context, String authority) {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("Sin proveedor para " + authority);
        Map<String, File> raices = new LinkedHashMap<>();
        try (XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(),
                "android.support.FILE_PROVIDER_PATHS")) {
            for (int ev = xml.next(); ev != XmlResourceParser.END_DOCUMENT; ev = xml.next()) {
                // Only cache-path entries become roots here, while androidx FileProvider also
                // reads files-path, external-path and its other root tags.
                if (ev == XmlResourceParser.START_TAG && "cache-path".equals(xml.getName())) {
                    String ruta = xml.getAttributeValue(null, "path");
                    File dir = new File(context.getCacheDir(), ruta == null ? "" : ruta);
                    raices.put(xml.getAttributeValue(null, "name"), dir.getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("No se pudo leer FILE_PROVIDER_PATHS", e);
        }
        return raices;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String ruta;
        try {
            ruta = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Ruta no válida: " + file, e);
        }
        for (Map.Entry<String, File> r : raices(context, authority).entrySet()) {
            String raiz = r.getValue().getPath();
            if (ruta.startsWith(raiz + "/")) {
                return new Uri.Builder().scheme("content").authority(authority).appendPath(r.getKey())
                        .appendEncodedPath(Uri.encode(ruta.substring(raiz.length() + 1), "/")).build();
            }
        }
        throw new IllegalArgumentException("Fuera de las raíces configuradas: " + ruta);
    }

    private File archivo(Uri uri) throws FileNotFoundException {
        List<String> partes = uri.getPathSegments();
        File raiz = raices(getContext(), uri.getAuthority()).get(partes.get(0));
        File f = new File(raiz, TextUtils.join("/", partes.subList(1, partes.size())));
        try {
            if (raiz == null || !f.getCanonicalPath().startsWith(raiz.getPath() + "/")) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        return f;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and every file opens read-only, while androidx FileProvider
        // opens it in the requested mode.
        return ParcelFileDescriptor.open(archivo(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets this fixed type, while androidx FileProvider takes it from the file's
        // extension.
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub returns null, while androidx FileProvider answers with the file's display name
        // and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
