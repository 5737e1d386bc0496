/*
 * Finds ONVIF cameras on the local network and reads their video streams. buscar multicasts a
 * WS-Discovery Probe for network video transmitters and keeps one entry per device address, with
 * its name from the onvif://www.onvif.org/name/ scope. flujos asks the device service for the
 * media service (GetCapabilities), its profiles (GetProfiles) and each profile's RTSP address
 * (GetStreamUri), signing each request with a WS-Security UsernameToken digest when there is a
 * user. The HTTP and XML helpers are Dlna's.
 */
package live.zeroplay.app;

import android.net.Uri;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cámaras ONVIF: búsqueda WS-Discovery y lectura de sus flujos RTSP por SOAP.
 */
final class Onvif {
    /**
     * Onvif holds only static methods, and this private constructor keeps it from being
     * instantiated.
     */
    private Onvif() {}

    /**
     * This is the scope prefix whose remainder, URL-decoded, gives the camera's name. A scope
     * equal to the bare prefix has nothing after it and is skipped.
     */
    private static final String NOMBRE = "onvif://www.onvif.org/name/";

    /** Cada cámara una vez por dirección: "xaddr" (su servicio de dispositivo) y "nombre". */
    public static JSArray buscar(int ms) throws java.io.IOException {
        // Replies are keyed by service address. A second reply from the same address is dropped,
        // and the returned array keeps the order in which cameras first answered.
        Map<String, JSObject> camaras = new LinkedHashMap<>();
        try (DatagramSocket s = new DatagramSocket()) {
            // A short receive timeout lets the loop recheck the deadline even when nothing
            // arrives. A search can therefore run up to about 400 ms past ms, and with ms of zero
            // or less it returns an empty array right after sending.
            s.setSoTimeout(400);
            // This is the WS-Discovery multicast group, and 3702 is its port. The Probe asks only
            // for NetworkVideoTransmitter devices and carries a fresh MessageID for each search.
            InetAddress grupo = InetAddress.getByName("239.255.255.250");
            byte[] msg = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
                + "<e:Header><w:MessageID>uuid:" + UUID.randomUUID() + "</w:MessageID>"
                + "<w:To e:mustUnderstand=\"true\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To>"
                + "<w:Action e:mustUnderstand=\"true\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action>"
                + "</e:Header><e:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe>"
                + "</e:Body></e:Envelope>").getBytes(StandardCharsets.UTF_8);
            // dos veces, como en Dlna, porque UDP a veces se pierde
            Dlna.enviar(s, new DatagramPacket(msg, msg.length, grupo, 3702));
            // Both probes carry the same MessageID, so a camera answering both is caught by the
            // address check below.
            Dlna.enviar(s, new DatagramPacket(msg, msg.length, grupo, 3702));
            long fin = System.currentTimeMillis() + ms;
            // A datagram longer than 16384 bytes is truncated by receive. Its XML then does not
            // parse, and the catch below drops it.
            byte[] buf = new byte[16384];
            while (System.currentTimeMillis() < fin) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                // A timeout only loops back to the deadline check. Any other IOException leaves
                // buscar, and try-with-resources closes the socket.
                try { s.receive(p); } catch (java.net.SocketTimeoutException e) { continue; }
                try {
                    // The copy stops at this datagram's length because buf is reused and may still
                    // hold bytes from a longer earlier reply.
                    Element raiz = Dlna.xml(Arrays.copyOf(p.getData(), p.getLength())).getDocumentElement();
                    String xaddr = null;
                    for (String x : Dlna.texto(raiz, "XAddrs").split("\\s+")) {
                        if (x.startsWith("http://") || x.startsWith("https://")) { xaddr = x; break; }
                    }
                    // Replies without a usable address are skipped. For a repeated address, the
                    // name from the first reply is kept.
                    if (xaddr == null || camaras.containsKey(xaddr)) continue;
                    // The host of the service address is the name used when no name scope is
                    // present.
                    String nombre = new URL(xaddr).getHost();
                    for (String scope : Dlna.texto(raiz, "Scopes").split("\\s+")) {
                        if (scope.startsWith(NOMBRE) && scope.length() > NOMBRE.length()) {
                            // URLDecoder turns %20 and + into spaces, so ".../name/Patio%20Norte"
                            // becomes "Patio Norte".
                            nombre = URLDecoder.decode(scope.substring(NOMBRE.length()), "UTF-8");
                            break;
                        }
                    }
                    JSObject c = new JSObject();
                    c.put("xaddr", xaddr);
                    c.put("nombre", nombre);
                    camaras.put(xaddr, c);
                } catch (Exception e) {
                    // Una respuesta que no se entiende no tumba la búsqueda.
                }
            }
        }
        JSArray res = new JSArray();
        for (JSObject c : camaras.values()) res.put(c);
        return res;
    }

    /**
     * "flujos": por perfil token, nombre, ancho, alto y "url", la dirección RTSP con usuario y
     * clave. Credenciales rechazadas lanzan una Exception con el mensaje "auth".
     */
    public static JSObject flujos(String xaddr, String usuario, String clave) throws Exception {
        // Each step depends on the one before. GetCapabilities for the Media category gives the
        // media service address, and GetProfiles and every GetStreamUri go to that address, not to
        // xaddr.
        Document cap = soap(xaddr, usuario, clave,
            "<GetCapabilities xmlns=\"http://www.onvif.org/ver10/device/wsdl\"><Category>Media</Category></GetCapabilities>");
        // The "*" namespace matches the local name Media whatever prefix or namespace the camera's
        // reply uses.
        NodeList medios = cap.getElementsByTagNameNS("*", "Media");
        String media = medios.getLength() > 0 ? Dlna.texto((Element) medios.item(0), "XAddr") : "";
        // A reply with no Media element, or with an empty XAddr inside it, ends here with this
        // message.
        if (media.isEmpty()) throw new Exception("La cámara no tiene servicio de medios");

        Document perfiles = soap(media, usuario, clave,
            "<GetProfiles xmlns=\"http://www.onvif.org/ver10/media/wsdl\"/>");
        // Each profile costs one more SOAP request, so N profiles take N+2 requests. With no
        // profiles, the result holds an empty "flujos" list and no error.
        NodeList lista = perfiles.getElementsByTagNameNS("*", "Profiles");
        JSArray flujos = new JSArray();
        for (int i = 0; i < lista.getLength(); i++) {
            Element p = (Element) lista.item(i);
            String token = p.getAttribute("token");
            // The token is escaped because it goes into XML text. The request asks for RTP unicast
            // carried over RTSP.
            Document uri = soap(media, usuario, clave,
                "<GetStreamUri xmlns=\"http://www.onvif.org/ver10/media/wsdl\"><StreamSetup>"
                + "<Stream xmlns=\"http://www.onvif.org/ver10/schema\">RTP-Unicast</Stream>"
                + "<Transport xmlns=\"http://www.onvif.org/ver10/schema\"><Protocol>RTSP</Protocol></Transport>"
                + "</StreamSetup><ProfileToken>" + Dlna.esc(token) + "</ProfileToken></GetStreamUri>");
            // The first Resolution anywhere inside the profile is used. When there is none, Width
            // and Height are looked up on the profile element itself.
            NodeList res = p.getElementsByTagNameNS("*", "Resolution");
            Element r = res.getLength() > 0 ? (Element) res.item(0) : p;
            JSObject f = new JSObject();
            f.put("token", token);
            f.put("nombre", Dlna.texto(p, "Name"));
            f.put("ancho", Dlna.num(Dlna.texto(r, "Width")));
            f.put("alto", Dlna.num(Dlna.texto(r, "Height")));
            f.put("url", conUsuario(Dlna.texto(uri.getDocumentElement(), "Uri"), usuario, clave));
            flujos.put(f);
        }
        JSObject r = new JSObject();
        r.put("flujos", flujos);
        return r;
    }

    /** El reproductor solo recibe la url, así que el usuario y la clave van en ella. */
    private static String conUsuario(String rtsp, String usuario, String clave) {
        // Without a user the camera's URL is returned unchanged, even if clave is set.
        if (usuario == null || usuario.isEmpty()) return rtsp;
        Uri u = Uri.parse(rtsp);
        String host = u.getHost() + (u.getPort() > 0 ? ":" + u.getPort() : "");
        return u.buildUpon()
            .encodedAuthority(Uri.encode(usuario) + ":" + Uri.encode(clave == null ? "" : clave) + "@" + host)
            .build().toString();
    }

    private static Document soap(String url, String usuario, String clave, String cuerpo) throws Exception {
        // This is a SOAP 1.2 envelope. The security header is added only when a user is given, and
        // a null clave is signed as an empty one.
        String sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">"
            + (usuario == null || usuario.isEmpty() ? "" : seguridad(usuario, clave == null ? "" : clave))
            + "<s:Body>" + cuerpo + "</s:Body></s:Envelope>";
        try {
            return Dlna.xml(Dlna.post(url, sobre, "application/soap+xml; charset=utf-8", null));
        } catch (Dlna.HttpError e) {
            // Because every step of flujos goes through here, a rejection at any step becomes the
            // same Exception "auth": a 401, a 403, or an error body mentioning NotAuthorized.
            // Other HTTP errors are rethrown unchanged.
            if (e.code == 401 || e.code == 403 || e.cuerpo.contains("NotAuthorized")) throw new Exception("auth");
            throw e;
        }
    }

    /** UsernameToken con PasswordDigest = Base64(SHA-1(nonce + creado + clave)). */
    private static String seguridad(String usuario, String clave) throws Exception {
        // Each request gets a fresh 16-byte nonce. The digest uses its raw bytes, and the header
        // carries the Base64 of those same bytes.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        // The Created time is UTC with whole seconds and a literal Z. Locale.ROOT keeps ASCII
        // digits whatever the device's locale. The same string is hashed and sent, so the two
        // always agree.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String creado = f.format(new Date());
        // The update order (nonce, then created, then password) is the concatenation order of the
        // digest formula. Reordering it gives a different digest.
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(nonce);
        sha.update(creado.getBytes(StandardCharsets.UTF_8));
        sha.update(clave.getBytes(StandardCharsets.UTF_8));
        String wsse = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-";
        // Only the Username is escaped. The password itself is never sent, only its digest.
        return "<s:Header><Security s:mustUnderstand=\"1\" xmlns=\"" + wsse + "wssecurity-secext-1.0.xsd\">"
            + "<UsernameToken><Username>" + Dlna.esc(usuario) + "</Username>"
            + "<Password Type=\"" + wsse + "username-token-profile-1.0#PasswordDigest\">"
            + Base64.encodeToString(sha.digest(), Base64.NO_WRAP) + "</Password>"
            + "<Nonce EncodingType=\"" + wsse + "soap-message-security-1.0#Base64Binary\">"
            + Base64.encodeToString(nonce, Base64.NO_WRAP) + "</Nonce>"
            + "<Created xmlns=\"" + wsse + "wssecurity-utility-1.0.xsd\">" + creado + "</Created>"
            + "</UsernameToken></Security></s:Header>";
    }
}
