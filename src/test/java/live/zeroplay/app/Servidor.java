/*
 * Serves fixed replies from a JDK HttpServer on a free loopback port picked at creation; ruta adds
 * a handler and returns this so routes chain, url builds addresses with the real port, and close
 * stops the server at once.
 */
package live.zeroplay.app;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Un servidor HTTP en 127.0.0.1: cada ruta da su estado, un Location opcional y su cuerpo. */
final class Servidor implements AutoCloseable {
    private final HttpServer http;

    Servidor() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.start();
    }

    Servidor ruta(String ruta, int estado, String location, byte[] cuerpo) {
        http.createContext(ruta, t -> {
            if (location != null) t.getResponseHeaders().add("Location", location);
            // A length of -1 tells HttpServer there is no body, so empty replies such as the
            // redirect send none.
            t.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
            try (OutputStream o = t.getResponseBody()) {
                o.write(cuerpo);
            }
        });
        return this;
    }

    String url(String ruta) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ruta;
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
