/*
 * Stand-in for the media player library's RtspMediaSource (the library is not served here): it
 * speaks no RTSP, and opening it connects by TCP to the camera's host and port.
 */
package androidx.media3.exoplayer.rtsp;

import android.net.Uri;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import n0.C_2;

public final class RtspMediaSource extends C_2 {

    private RtspMediaSource(S.C_2 item) {
        super(item);
    }

    @Override
    public void abrir() throws IOException {
        Uri uri = elemento.b.a;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), 8000);
        }
    }

    public static final class Factory {
        /** Forzar TCP: esta fuente solo usa TCP. */
        public boolean b;

        public RtspMediaSource b(S.C_2 item) {
            return new RtspMediaSource(item);
        }
    }
}
