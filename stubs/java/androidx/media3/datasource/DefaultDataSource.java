/*
 * Stand-in for the media player library's DefaultDataSource (the library is not served here):
 * reads file, content and http(s) Uris; an HTTP status of 400 or more is an X.w_2 with that status.
 */
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens one file, content or http(s) Uri and streams its bytes until close, which drops the stream
 * and connection so the same source can be opened again.
 */
public final class DefaultDataSource implements DataSource {

    public static final class Factory implements DataSource.Factory {
        private final Context contexto;

        public Factory(Context contexto) {
            this.contexto = contexto;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultDataSource(contexto);
        }
    }

    private final Context contexto;
    private Uri uri;
    private HttpURLConnection conexion;
    private InputStream entrada;

    private DefaultDataSource(Context contexto) {
        this.contexto = contexto;
    }

    @Override
    public long open(DataSpec spec) throws IOException {
        uri = spec.uri;
        String esquema = String.valueOf(uri.getScheme());
        if (esquema.equals("http") || esquema.equals("https")) {
            conexion = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conexion.setConnectTimeout(8000);
            conexion.setReadTimeout(8000);
            if (spec.position > 0) conexion.setRequestProperty("Range", "bytes=" + spec.position + "-");
            int estado = conexion.getResponseCode();
            if (estado >= 400) throw new X.w_2(estado);
            entrada = conexion.getInputStream();
        } else {
            entrada = esquema.equals("content")
                    ? contexto.getContentResolver().openInputStream(uri)
                    : new FileInputStream(uri.getPath());
            for (long n = spec.position; n > 0; ) {
                long s = entrada.skip(n);
                if (s <= 0) break;
                n -= s;
            }
        }
        // Gives back the length asked for, -1 when reading to the end, where the library's
        // DefaultDataSource reports the bytes it finds left; read here also passes any length
        // through without stopping at spec.length.
        return spec.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return entrada.read(buffer, offset, length);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (entrada != null) entrada.close();
        } finally {
            if (conexion != null) conexion.disconnect();
            entrada = null;
            conexion = null;
        }
    }
}
