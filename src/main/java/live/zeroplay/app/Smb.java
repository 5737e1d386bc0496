package live.zeroplay.app;

import android.net.Uri;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ImpersonationLevel;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.security.bc.BCSecurityProvider;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.auth.NtlmAuthenticator;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.NamedPipe;
import com.hierynomus.smbj.share.PipeShare;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Navegación SMB2/3 sobre la librería smbj.
 *
 * Las contraseñas solo se usan para autenticar la sesión y nunca salen en una URL. La URL que se
 * devuelve al front es solo la dirección del recurso (servidor/recurso/ruta); el usuario y la
 * contraseña NO están en esa URL.
 */
final class Smb {

    private Smb() {}

    /** Mensajes DCE/RPC mínimos de MS-SRVS para listar los recursos compartidos de un servidor. */
    public static final class Rpc {
        private Rpc() {}

        private static ByteBuffer cabecera(int tipo, int tam) {
            ByteBuffer b = ByteBuffer.allocate(tam).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 5).put((byte) 0).put((byte) tipo).put((byte) 3); // v5.0, flags
            b.putInt(0x10);            // drep (little endian)
            b.putShort((short) tam).putShort((short) 0); // frag_length, auth_length
            b.putInt(1);               // call_id
            return b;
        }
        // ───── SRVSVC (listar recursos compartidos) ─────
        static final String SRVSVC = "4b324fc8-1670-01d3-1278-5a47bf6ee188";

        /** Bind al pipe srvsvc con la sintaxis de transferencia NDR. */
        public static byte[] bind() {
            ByteBuffer b = cabecera(11, 72); // BIND
            b.putShort((short) 4280).putShort((short) 4280).putInt(0); // max_xmit/recv, assoc_group
            b.put((byte) 1).put((byte) 0).putShort((short) 0); // 1 contexto, reservados
            b.putShort((short) 0).put((byte) 1).put((byte) 0); // ctx_id, n_ts, reserved

            uuid(b, SRVSVC);      // abstract syntax (srvsvc)
            b.putShort((short) 3).putShort((short) 0);
            uuid(b, "8a885d04-1ceb-11c9-9fe8-08002b104860"); // transfer syntax NDR (IF_NDRSYNTAXID)
            b.putInt(2);          // versión de transferencia = 2
            return b.array();
        }

        private static void uuid(ByteBuffer b, String u) {
            String[] p = u.split("-");
            b.putInt((int) Long.parseLong(p[0], 16));
            b.putShort((short) Integer.parseInt(p[1], 16));
            b.putShort((short) Integer.parseInt(p[2], 16));
            String r = p[3] + p[4];
            for (int i = 0; i < 16; i += 2) b.put((byte) Integer.parseInt(r.substring(i, i + 2), 16));
        }

        /** Petición NetrShareEnum (OpNum 15) de nivel 1 con el contenedor vacío. */
        public static byte[] netShareEnum(String servidor) {
            String unc = "\\\\" + servidor + "\0"; // UNC + nulo, UTF-16LE
            int len = unc.length();
            int serverNameLen = len * 2 + 12;                // MaxCount + Offset + ActualCount + datos (bytes)
            int relleno = (4 - (serverNameLen % 4)) % 4;
            int alineado = serverNameLen + relleno;
            ByteBuffer p = cabecera(0, alineado + 60);       // REQUEST
            p.putInt(alineado + 36).putShort((short) 0).putShort((short) 0x000f); // alloc, ctx, OpNum=15
            p.putInt(0x00020000);                            // ref id servidor (long)
            p.putInt(len).putInt(0).putInt(len);             // array del servidor
            p.put(unc.getBytes(StandardCharsets.UTF_16LE));
            while (p.position() % 4 != 0) p.put((byte) 0);
            p.putInt(1);                                     // Level=1
            p.putInt(1);                                     // Switch=1
            p.putInt(0x00020004);                            // puntero al contenedor
            p.putInt(0);                                     // EntriesRead=0
            p.putInt(0);                                     // puntero Buffer nulo
            p.putInt(-1);                                    // PreferredMaxLen
            p.putInt(0x00020008).putInt(0);                  // puntero ResumeHandle, ResumeHandle=0
            return p.array();
        }

        /** Lee la respuesta: devuelve {nombre, nota} por compartido de disco real (no de sistema). */
        public static List<String[]> leerShares(byte[] r) {
            ByteBuffer b = ByteBuffer.wrap(r).order(ByteOrder.LITTLE_ENDIAN);
            if (r.length < 24 || r[2] != 2) throw new IllegalStateException("rpc " + (r.length > 2 ? r[2] : -1));
            ((Buffer) b).position(24); // cabecera (16) + alloc_hint (4) + contexto, cancel y reservado (4)
            b.getInt();              // Level
            b.getInt();              // Switch
            b.getInt();              // puntero al SHARE_INFO_1_CONTAINER
            int entries = b.getInt(); // EntriesRead
            int punteroMatriz = b.getInt(); // puntero a la matriz
            List<String[]> out = new ArrayList<>();
            if (punteroMatriz == 0 || entries == 0) return out;
            b.getInt();              // MaxCount de la matriz
            if (entries < 0 || entries > b.remaining() / 12) throw new IllegalStateException("rpc entries " + entries);
            int[] type = new int[entries];
            boolean[] tNom = new boolean[entries], tRem = new boolean[entries];
            for (int i = 0; i < entries; i++) {
                tNom[i] = b.getInt() != 0;     // puntero a netname (con referente)
                type[i] = b.getInt();          // Type
                tRem[i] = b.getInt() != 0;     // puntero a remark
            }
            for (int i = 0; i < entries; i++) {
                String nom = "", rem = "";
                if (tNom[i]) nom = str(b);
                if (tRem[i]) rem = str(b);
                int tipo = type[i] & 0x0FFFFFFF;
                boolean esDisco = tipo == 0;                                    // STYPE_DISKTREE
                boolean esSistema = ((type[i] & 0x80000000) != 0) || nom.endsWith("$");
                if (esDisco && !esSistema && !nom.isEmpty()) out.add(new String[]{nom, rem});
            }
            return out;
        }

        private static String str(ByteBuffer b) {                 // wchar_t conformante + varying
            b.getInt();                                  // MaxCount
            b.getInt();                                  // Offset
            int n = b.getInt();                          // ActualCount
            if (n < 0 || n > b.remaining() / 2) throw new IllegalStateException("rpc str " + n);
            byte[] banda = new byte[n * 2];
            b.get(banda);
            while (b.position() % 4 != 0) b.get();       // alineado a 4 bytes
            String s = new String(banda, StandardCharsets.UTF_16LE);
            return s.endsWith("\u0000") ? s.substring(0, s.length() - 1) : s;
        }
    }
    private static SMBClient cliente; // único cliente compartido

    private static boolean abierto(String host, int puerto, int ms) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, puerto), ms);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int compararNombres(JSObject a, JSObject b) {
        return a.getString("nombre").compareToIgnoreCase(b.getString("nombre"));
    }

    /** Barrido de la LAN buscando hosts con el puerto SMB (445) abierto. */
    public static JSArray buscar() throws SocketException {
        List<String> ips = vecinos();
        ExecutorService pool = Executors.newFixedThreadPool(48);
        List<Future<String>> futs = new ArrayList<>();
        for (String ip : ips) futs.add(pool.submit(() -> abierto(ip, 445, 600) ? ip : null));
        List<String> abiertos = new ArrayList<>();
        for (Future<String> f : futs) {
            try {
                String ip = f.get();
                if (ip != null) abiertos.add(ip);
            } catch (Exception ignored) {}
        }
        pool.shutdownNow();
        JSArray out = new JSArray();
        for (String ip : abiertos) {
            JSObject o = new JSObject();
            o.put("ip", ip);
            String nombre = nombreNetbios(ip);
            o.put("nombre", nombre != null ? nombre : "");
            out.put(o);
        }
        return out;
    }

    /** Cliente SMB compartido, creado una sola vez. */
    public static synchronized SMBClient cliente() {
        if (cliente == null) {
            SmbConfig cfg = SmbConfig.builder()
                    .withSecurityProvider(new BCSecurityProvider())
                    .withTimeout(15, TimeUnit.SECONDS)
                    .withSoTimeout(20, TimeUnit.SECONDS)
                    .withMultiProtocolNegotiate(true)                // negociar SMB2/3
                    .withAuthenticators(new NtlmAuthenticator.Factory()) // NTLM
                    .build();
            cliente = new SMBClient(cfg);
        }
        return cliente;
    }

    /** Filtra a red local (RFC1918 / link-local / .local): defensa en profundidad SSRF. */
    public static boolean esLocal(String host) {
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        if (host.matches("^[a-z0-9-]+\\.local$")) return true; // mDNS
        if (!host.matches("^\\d{1,3}(\\.\\d{1,3}){3}$")) return false;
        String[] p = host.split("\\.");
        int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]);
        for (String s : p) if (Integer.parseInt(s) > 255) return false;
        return a == 10
                || (a == 192 && b == 168)
                || (a == 172 && b >= 16 && b <= 31)
                || (a == 169 && b == 254);
    }

    /** Como esLocal() pero tolerando un puerto TCP sufijo "host:puerto". */
    public static boolean esLocalConPuerto(String serverSpec) {
        if (serverSpec == null) return false;
        int c = serverSpec.lastIndexOf(':');
        if (c < 0) return esLocal(serverSpec);
        String p = serverSpec.substring(c + 1);
        return p.matches("\\d{1,5}") && Integer.parseInt(p) > 0 && Integer.parseInt(p) < 65536
                && esLocal(serverSpec.substring(0, c));
    }

    /** Listado de carpetas y ficheros (fotos/vídeo) de un recurso. Cierra la sesión y los handles siempre. */
    public static JSArray listar(String servidor, String usuario, String clave,
                                 String recurso, String ruta) throws IOException {
        Session sesion = null;
        try {
            sesion = sesion(servidor, usuario, clave);
            try (DiskShare share = (DiskShare) sesion.connectShare(recurso)) {
                List<FileIdBothDirectoryInformation> entradas =
                        share.list(ruta == null ? "" : ruta);
                // Carpetas y ficheros se acumulan por separado y se ordenan antes de emitir al front.
                List<JSObject> carpetas = new ArrayList<>(), ficheros = new ArrayList<>();
                for (FileIdBothDirectoryInformation e : entradas) {
                    String nombre = e.getFileName();
                    if (nombre.equals(".") || nombre.equals("..")) continue;
                    if (nombre.startsWith(".") || nombre.endsWith("$")) continue; // ocultos/sistema
                    long attrs = e.getFileAttributes();
                    if ((attrs & FileAttributes.FILE_ATTRIBUTE_HIDDEN.getValue()) != 0) continue;
                    if ((attrs & FileAttributes.FILE_ATTRIBUTE_SYSTEM.getValue()) != 0) continue;
                    String rutaCompleta = (ruta == null || ruta.isEmpty()) ? nombre : (ruta + "\\" + nombre);
                    JSObject o = new JSObject();
                    o.put("nombre", nombre);
                    o.put("ruta", rutaCompleta);
                    boolean esCarpeta = (attrs & FileAttributes.FILE_ATTRIBUTE_DIRECTORY.getValue()) != 0;
                    if (esCarpeta) {
                        o.put("carpeta", true);
                        carpetas.add(o);
                        continue;
                    }
                    String tipo = MediosPlugin.tipoDe(nombre); // SOLO fotos y vídeos; el resto se excluye
                    if (tipo == null) continue;
                    o.put("tipo", tipo);
                    o.put("tamano", e.getEndOfFile());
                    o.put("url", liga(servidor, recurso, rutaCompleta)); // SIN usuario/contraseña
                    ficheros.add(o);
                }
                java.util.Comparator<JSObject> porNombre = Smb::compararNombres;
                carpetas.sort(porNombre); ficheros.sort(porNombre);
                // Primero las carpetas, luego los ficheros.
                JSArray out = new JSArray();
                for (JSObject x : carpetas) out.put(x);
                for (JSObject x : ficheros) out.put(x);
                return out;
            }
        } finally {
            if (sesion != null) try { sesion.close(); } catch (Exception ignore) {}
        }
    }

    /** Liga válida (sin credenciales) para devolver al front y nativo. */
    public static String liga(String servidor, String recurso, String ruta) {
        Uri.Builder u = new Uri.Builder()
                .scheme("smb").encodedAuthority(servidor).appendPath(recurso);
        for (String seg : ruta.split("\\\\")) {
            if (seg.isEmpty()) continue;
            u.appendPath(seg); // appendPath escapa los caracteres especiales
        }
        return u.build().toString();
    }

    /** Nombre NetBIOS de un host por consulta Node Status a UDP 137 (best-effort; puede ser LAN-only). */
    private static String nombreNetbios(String ip) {
        try (DatagramSocket sk = new DatagramSocket()) {
            sk.setSoTimeout(700);
            byte[] q = new byte[50];
            q[0] = 0x5a; q[1] = 0x50; q[5] = 0x01; q[12] = 0x20; q[13] = 0x43; q[14] = 0x4b;
            for (int i = 15; i < 45; i++) q[i] = 0x41; // nombre comodín codificado
            q[45] = 0;
            q[47] = 0x21; q[49] = 0x01;
            sk.send(new DatagramPacket(q, q.length,
                    InetAddress.getByName(ip), 137));
            byte[] resp = new byte[1024];
            DatagramPacket rp = new DatagramPacket(resp, resp.length);
            sk.receive(rp);
            int n = resp[56] & 0xff;
            for (int i = 0; i < n; i++) {
                int off = 57 + i * 18;
                if (off + 18 > rp.getLength()) break;
                int tipo = resp[off + 15] & 0xff;
                int flags = resp[off + 16];
                if (tipo == 0x00 && (flags & 0x80) == 0) { // estación de trabajo ⟨00⟩, nombre único
                    return new String(resp, off, 15, StandardCharsets.US_ASCII).trim();
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /** Lista los recursos compartidos de un servidor vía MS-SRVS (RPC sobre el pipe srvsvc). */
    public static JSArray recursos(String servidor, String usuario, String clave) throws IOException {
        Session sesion = null;
        try {
            sesion = sesion(servidor, usuario, clave);
            PipeShare ipc = (PipeShare) sesion.connectShare("IPC$");
            try (NamedPipe p = ipc.open("srvsvc", SMB2ImpersonationLevel.Impersonation,
                         EnumSet.of(AccessMask.MAXIMUM_ALLOWED), null,
                         EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ, SMB2ShareAccess.FILE_SHARE_WRITE),
                         SMB2CreateDisposition.FILE_OPEN, null)) {
                p.transact(Rpc.bind());
                int c = servidor.lastIndexOf(':');
                String h = c < 0 ? servidor : servidor.substring(0, c);
                byte[] resp = p.transact(Rpc.netShareEnum(h));
                JSArray out = new JSArray();
                for (String[] rec : Rpc.leerShares(resp)) {
                    JSObject o = new JSObject();
                    o.put("nombre", rec[0]);
                    o.put("nota", rec[1]);
                    out.put(o);
                }
                return out;
            }
        } finally {
            if (sesion != null) try { sesion.close(); } catch (Exception ignore) {}
        }
    }

    /** Abre una sesión autenticada ("dominio\\usuario" o invitado); solo admite servidores locales. */
    public static Session sesion(String servidor, String usuario, String clave) throws IOException {
        if (!esLocalConPuerto(servidor)) throw new SecurityException("fuera");
        int c = servidor.lastIndexOf(':');
        Connection conexion;
        if (c < 0) {
            conexion = cliente().connect(servidor);
        } else {
            conexion = cliente().connect(servidor.substring(0, c), Integer.parseInt(servidor.substring(c + 1)));
        }
        AuthenticationContext ctx;
        if (usuario != null && !usuario.isEmpty()) {
            int barra = usuario.indexOf('\\');
            String dominio;
            if (barra > 0) {
                dominio = usuario.substring(0, barra);
                usuario = usuario.substring(barra + 1);
            } else {
                dominio = "";
            }
            ctx = new AuthenticationContext(usuario, (clave == null ? "" : clave).toCharArray(), dominio);
        } else {
            ctx = AuthenticationContext.guest();
        }
        return conexion.authenticate(ctx);
    }

    /** Direcciones de la misma /24 de cada interfaz IPv4 local activa, sin la propia. */
    private static List<String> vecinos() throws SocketException {
        List<String> ips = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) continue;
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                InetAddress dir = ia.getAddress();
                if (!(dir instanceof Inet4Address) || !esLocal(dir.getHostAddress())) continue;
                byte[] o = dir.getAddress();
                String prefijo = (o[0] & 0xff) + "." + (o[1] & 0xff) + "." + (o[2] & 0xff) + ".";
                for (int i = 1; i < 255; i++) {
                    String ip = prefijo + i;
                    if (!ip.equals(dir.getHostAddress()) && !ips.contains(ip)) ips.add(ip);
                }
            }
        }
        return ips;
    }
}
