/*
 * Stand-in for the media player library's DataSource interface (the library is not served here).
 */
package androidx.media3.datasource;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /** Abre la fuente desde spec.position; devuelve los bytes por leer, o -1 si no se sabe. */
    long open(DataSpec spec) throws IOException;

    /** Lee hasta length bytes; -1 al final. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
