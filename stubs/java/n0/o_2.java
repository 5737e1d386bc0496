/*
 * Stand-in for the media player library's DefaultMediaSourceFactory, under the short name the
 * app's build gave it: each source reads its item through a source of the data-source factory.
 */
package n0;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;

public final class o_2 {

    private final DataSource.Factory fabrica;

    public o_2(DataSource.Factory fabrica) {
        this.fabrica = fabrica;
    }

    public C_2 b(S.C_2 item) {
        return new C_2(item) {
            @Override
            public void abrir() throws IOException {
                DataSource datos = fabrica.createDataSource();
                try {
                    datos.open(new DataSpec(item.b.a));
                    datos.read(new byte[188], 0, 188);
                } finally {
                    datos.close();
                }
            }
        };
    }
}
