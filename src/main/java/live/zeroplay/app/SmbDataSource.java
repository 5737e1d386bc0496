/*
 * Data source of the player. smb://host[:puerto]/recurso/ruta, the form Smb.liga gives, is read
 * through a guest session of Smb.sesion and a DiskShare, from the position asked and for the
 * length asked; those URLs carry no user or password. Every other scheme (file, content, http,
 * https) goes to the library's default source.
 */
package live.zeroplay.app;

import android.content.Context;
import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

/** Lee videos de carpetas compartidas por SMB; lo demás lo lee la fuente de la librería. */
final class SmbDataSource implements DataSource {

    /** La fábrica que el reproductor usa para cada fuente. */
    static final class Fabrica implements DataSource.Factory {
        private final DefaultDataSource.Factory porDefecto;

        Fabrica(Context contexto) {
            porDefecto = new DefaultDataSource.Factory(contexto);
        }

        @Override
        public DataSource createDataSource() {
            return new SmbDataSource(porDefecto.createDataSource());
        }
    }

    private final DataSource porDefecto;
    /** Lo abierto es smb://; si no, lo lee la fuente de la librería. */
    private boolean smb;
    private Uri uri;
    private Session sesion;
    private DiskShare recurso;
    private File archivo;
    private long posicion;
    /** Bytes que faltan por leer. */
    private long restante;

    private SmbDataSource(DataSource porDefecto) {
        this.porDefecto = porDefecto;
    }

    @Override
    public long open(DataSpec spec) throws IOException {
        uri = spec.uri;
        smb = "smb".equals(uri.getScheme());
        if (!smb) return porDefecto.open(spec);
        List<String> partes = uri.getPathSegments();
        if (partes.size() < 2) throw new IOException("Liga SMB sin recurso o archivo: " + uri);
        // Sin usuario: la liga nunca lleva credenciales, así que entra como invitado.
        sesion = Smb.sesion(uri.getEncodedAuthority(), "", "");
        recurso = (DiskShare) sesion.connectShare(partes.get(0));
        archivo = recurso.openFile(String.join("\\", partes.subList(1, partes.size())),
                EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL,
                SMB2CreateDisposition.FILE_OPEN, null);
        long tamano = archivo.getFileInformation().getStandardInformation().getEndOfFile();
        posicion = spec.position;
        restante = spec.length == -1 ? Math.max(0, tamano - posicion) : spec.length;
        return restante;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!smb) return porDefecto.read(buffer, offset, length);
        if (restante == 0) return -1;
        int n = archivo.read(buffer, posicion, offset, (int) Math.min(length, restante));
        if (n <= 0) return -1;
        posicion += n;
        restante -= n;
        return n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (!smb) {
            porDefecto.close();
            return;
        }
        try {
            if (archivo != null) archivo.close();
            if (recurso != null) recurso.close();
        } finally {
            if (sesion != null) sesion.close();
            archivo = null;
            recurso = null;
            sesion = null;
        }
    }
}
