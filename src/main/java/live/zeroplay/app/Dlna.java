/*
 * Finds DLNA media servers on the local network and lists their folders and media as JSON for the
 * web side. buscar multicasts SSDP searches and collects Location headers. describir then reads
 * each description to get the ContentDirectory control URL, name, model and icon. explorar posts
 * SOAP Browse requests to that control URL in pages of 200 and turns the DIDL-Lite result into
 * folder and media entries. get, post, leer, xml, texto, num and esc are shared helpers, and leer
 * caps every body it reads at about 8 MB.
 */
package live.zeroplay.app;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Logica del protocolo UPnP/DLNA: busqueda SSDP por multicast, lectura de la
 * descripcion de cada dispositivo y recorrido del ContentDirectory por SOAP.
 */
final class Dlna {
    private Dlna() {}

    /**
     * Thrown only by post. It carries the status and the error body, so callers can show the SOAP
     * fault text.
     */
    public static final class HttpError extends Exception {
        final int code;
        final String cuerpo;
        public HttpError(int code, String cuerpo) {
            super("HTTP " + code);
            this.code = code;
            this.cuerpo = cuerpo;
        }
    }

    /**
     * mx is the listening time in milliseconds, not the MX header, which stays fixed at 2.
     * Repeated Location URLs collapse in the set, keeping arrival order. Devices are then
     * deduplicated by control URL, so a server answering both search targets appears once.
     */
    public static JSArray buscar(int mx) throws java.io.IOException {
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        try (DatagramSocket s = new DatagramSocket()) {
            // The 400 ms receive timeout lets the loop recheck the deadline, so listening can run
            // up to about 400 ms past fin.
            s.setSoTimeout(400);
            InetAddress grupo = InetAddress.getByName("239.255.255.250");
            // cada busqueda se manda dos veces porque UDP a veces se pierde
            String[] sts = { "urn:schemas-upnp-org:device:MediaServer:1", CD };
            for (String st : sts) {
                byte[] msg = ("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: 239.255.255.250:1900\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 2\r\n"
                    + "ST: " + st + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                enviar(s, new DatagramPacket(msg, msg.length, grupo, 1900));
                enviar(s, new DatagramPacket(msg, msg.length, grupo, 1900));
            }
            // For example, mx 3000 listens for about three seconds after the last send.
            long fin = System.currentTimeMillis() + mx;
            byte[] buf = new byte[4096];
            while (System.currentTimeMillis() < fin) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                // A timeout only loops back to check the deadline; other I/O errors leave buscar.
                try { s.receive(p); } catch (java.net.SocketTimeoutException e) { continue; }
                // Replies longer than the 4096-byte buffer are cut short.
                String resp = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                for (String linea : resp.split("\r?\n")) {
                    if (linea.toLowerCase(Locale.ROOT).startsWith("location:")) {
                        urls.add(linea.substring("location:".length()).trim());
                    }
                }
            }
        }
        JSArray res = new JSArray();
        Set<String> vistos = new LinkedHashSet<>();
        for (String loc : urls) {
            try {
                JSObject d = describir(loc);
                // Devices without a ContentDirectory return null and are skipped. An error on one
                // location is ignored, so one bad device doesn't fail the whole search.
                if (d != null && vistos.add(d.getString("control"))) res.put(d);
            } catch (Exception e) {}
        }
        return res;
    }

    public static void enviar(DatagramSocket s, DatagramPacket p) {
        // Send failures are ignored; the search may just get fewer replies.
        try { s.send(p); } catch (Exception e) {}
    }

    /**
     * Returns null when there is no ContentDirectory service. Otherwise it returns nombre, modelo,
     * control and an optional icono. Relative URLs resolve against URLBase when present, else
     * against the description's own location.
     */
    public static JSObject describir(String location)
            throws java.io.IOException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
        Document doc = xml(get(location));
        URL base = new URL(location);
        String urlBase = texto(doc.getDocumentElement(), "URLBase");
        if (!urlBase.isEmpty()) base = new URL(urlBase);
        String control = null;
        // The "*" namespace matches any prefix. The first ContentDirectory of any version wins.
        NodeList servs = doc.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < servs.getLength(); i++) {
            Element s = (Element) servs.item(i);
            if (texto(s, "serviceType").startsWith("urn:schemas-upnp-org:service:ContentDirectory:")) {
                control = new URL(base, texto(s, "controlURL")).toString();
                break;
            }
        }
        if (control == null) return null;
        JSObject dev = new JSObject();
        dev.put("nombre", texto(doc.getDocumentElement(), "friendlyName"));
        dev.put("modelo", texto(doc.getDocumentElement(), "modelName"));
        dev.put("control", control);
        // icono: el primero en png o, si no hay, el ultimo de la lista
        NodeList iconos = doc.getElementsByTagNameNS("*", "icon");
        for (int i = 0; i < iconos.getLength(); i++) {
            Element ic = (Element) iconos.item(i);
            String mime = texto(ic, "mimetype");
            // Takes the first PNG or, if none, the last icon; an icon with an empty url is
            // skipped. For example, jpeg, png, jpeg picks the png, and jpeg, jpeg picks the second
            // one.
            if (mime.contains("png") || i == iconos.getLength() - 1) {
                String url = texto(ic, "url");
                if (!url.isEmpty()) { dev.put("icono", new URL(base, url).toString()); break; }
            }
        }
        return dev;
    }

    private static final String CD = "urn:schemas-upnp-org:service:ContentDirectory:1";

    /**
     * Returns the direct children of objectId, paging 200 at a time. It never asks for a page
     * starting at 3000 or later.
     */
    public static JSArray explorar(String control, String objectId)
            throws java.io.IOException, javax.xml.parsers.ParserConfigurationException, HttpError, org.xml.sax.SAXException {
        JSArray hijos = new JSArray();
        int inicio = 0;
        while (inicio < 3000) {
            String cuerpo =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
              + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
              + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
              + "<s:Body><u:Browse xmlns:u=\"" + CD + "\">"
              + "<ObjectID>" + esc(objectId) + "</ObjectID>"
              + "<BrowseFlag>BrowseDirectChildren</BrowseFlag>"
              + "<Filter>*</Filter>"
              + "<StartingIndex>" + inicio + "</StartingIndex>"
              + "<RequestedCount>200</RequestedCount>"
              + "<SortCriteria></SortCriteria>"
              + "</u:Browse></s:Body></s:Envelope>";
            // The SOAPACTION header is the service type plus "#Browse", in quotes.
            byte[] resp = post(control, cuerpo, "text/xml; charset=\"utf-8\"", "\"" + CD + "#Browse\"");
            Document doc = xml(resp);
            // Result carries DIDL-Lite as escaped text. getTextContent unescapes it, so it gets
            // parsed again as its own document.
            String result = texto(doc.getDocumentElement(), "Result");
            int returned = num(texto(doc.getDocumentElement(), "NumberReturned"));
            int total = num(texto(doc.getDocumentElement(), "TotalMatches"));
            // An empty Result ends paging.
            if (result.isEmpty()) break;
            Document didl = xml(result.getBytes(StandardCharsets.UTF_8));
            NodeList kids = didl.getDocumentElement().getChildNodes();
            for (int i = 0; i < kids.getLength(); i++) {
                Node n = kids.item(i);
                // Skips the whitespace text nodes between DIDL elements.
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                String tipo = e.getLocalName();
                JSObject o = new JSObject();
                o.put("id", e.getAttribute("id"));
                o.put("titulo", texto(e, "title"));
                if ("container".equals(tipo)) {
                    o.put("carpeta", true);
                    // childCount becomes 0 when it is missing or not a number.
                    o.put("hijos", num(e.getAttribute("childCount")));
                    hijos.put(o);
                } else if ("item".equals(tipo)) {
                    // agarramos el primer res http-get; las imagenes solo si el item es una foto
                    String url = null, mime = "", tam = "", dur = "";
                    String clase = texto(e, "class");
                    NodeList ress = e.getElementsByTagNameNS("*", "res");
                    for (int r = 0; r < ress.getLength(); r++) {
                        Element res = (Element) ress.item(r);
                        String pi = res.getAttribute("protocolInfo");
                        if (!pi.startsWith("http-get")) continue;
                        // protocolInfo reads protocol:network:mime:extra, so the third field is
                        // the MIME type. For example, "http-get:*:video/mp4:DLNA.ORG_PN=X" gives
                        // "video/mp4".
                        String m = pi.split(":").length > 2 ? pi.split(":")[2] : "";
                        // si es imagen pero el item no es foto, seguimos buscando
                        if (m.startsWith("image/") && !clase.contains("image")) continue;
                        url = res.getTextContent().trim();
                        mime = m;
                        tam = res.getAttribute("size");
                        dur = res.getAttribute("duration");
                        break;
                    }
                    // Items with no usable http-get res are left out entirely.
                    if (url == null) continue;
                    o.put("url", url);
                    // Class or MIME checks go in the order video, audio, image. For example, class
                    // "object.item.videoItem" gives video even if the MIME type is empty.
                    String tipoMedia = clase.contains("video") || mime.startsWith("video/") ? "video"
                        : clase.contains("audio") || mime.startsWith("audio/") ? "audio"
                        : clase.contains("image") ? "imagen" : "otro";
                    o.put("tipo", tipoMedia);
                    // A missing size becomes 0; a non-numeric one throws NumberFormatException out
                    // of explorar.
                    o.put("tamano", tam.isEmpty() ? 0L : Long.parseLong(tam));
                    o.put("duracion", dur);
                    String arte = texto(e, "albumArtURI");
                    if (!arte.isEmpty()) o.put("arte", arte);
                    hijos.put(o);
                }
            }
            // With TotalMatches 450, pages start at 0, 200 and 400, and paging stops once inicio
            // reaches 450. TotalMatches 0 or NumberReturned 0 also stops, which prevents an
            // endless loop.
            inicio += returned;
            if (returned <= 0 || total == 0 || inicio >= total) break;
        }
        return hijos;
    }

    /**
     * Uses 5-second connect and read timeouts. An error status makes getInputStream throw
     * IOException.
     */
    public static byte[] get(String url) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) { return leer(in); }
        finally { c.disconnect(); }
    }

    public static byte[] post(String url, String cuerpo, String contentType, String soapAction)
            throws java.io.IOException, HttpError {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        if (soapAction != null) c.setRequestProperty("SOAPACTION", soapAction);
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        // A fixed length sends Content-Length instead of a chunked body.
        c.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = c.getOutputStream()) { out.write(bytes); }
        int code = c.getResponseCode();
        // On 4xx or 5xx the body comes from the error stream, which can be null. It is then thrown
        // as HttpError with its text.
        byte[] resp;
        try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
            resp = in == null ? new byte[0] : leer(in);
        } finally { c.disconnect(); }
        if (code >= 400) throw new HttpError(code, new String(resp, StandardCharsets.UTF_8));
        return resp;
    }

    /**
     * Reads to the end, stopping once more than 8,000,000 bytes are held. The last chunk can go up
     * to 8192 bytes over, and the result is cut without any error. The stream is not closed here.
     */
    public static byte[] leer(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // tope de 8MB: si algun dispositivo manda de mas no queremos acabarnos la memoria
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (out.size() > 8_000_000) break;
        }
        return out.toByteArray();
    }

    public static Document xml(byte[] bytes)
            throws java.io.IOException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because every lookup uses getElementsByTagNameNS with
        // local names.
        f.setNamespaceAware(true);
        // no expandir entidades: la info que mandan los dispositivos no merece ese riesgo
        f.setExpandEntityReferences(false);
        // tampoco resolver entidades externas, si el parser admite estas opciones
        try {
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (javax.xml.parsers.ParserConfigurationException e) {}
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    /**
     * Finds the first descendant at any depth, in any namespace, and returns its trimmed text, or
     * "" if there is none. This is how "title" inside an item finds dc:title.
     */
    public static String texto(Element padre, String local) {
        NodeList l = padre.getElementsByTagNameNS("*", local);
        return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
    }

    public static int num(String s) {
        // Returns 0 for null, empty, non-numeric or out-of-range input.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    public static String esc(String s) {
        // & is replaced first so the entities added afterwards are not escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
