/*
 * Builds the player screen from Intent extras. A missing or empty URLS list finishes the activity
 * at once, TITULOS is optional, and CAMARAS with two or more URLs selects the mosaic; anything
 * else gets one full-screen player. Every player comes from crear, which registers it in players
 * so that onStart, onStop and onDestroy reach all of them. Playlist items, with their local
 * subtitle lookup, are built on a background thread and handed back through the main-thread
 * handler. OyentePrincipal and OyenteCelda call back in through the static accessors, and terminar
 * returns position, duration and index as the result.
 */
package live.zeroplay.app;

import B0.e_2;

import G.o0_2;
import G.p0_2;
import G.q0_2;

import S.A_2;
import S.B_2;
import S.D_2;
import S.E_2;
import S.J_2;
import S.L_2;
import S.s_2;
import S.u_2;
import S.v_2;
import S.w_2;
import S.x;

import V.y_2;

import Z.e0_2;
import Z.p_2;
import Z.r_2;

import a2.g_2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;

import e1.F_2;

import g.l_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import n0.C_2;
import n0.o_2;

import r0.d_2;

import r1.I_2;
import r1.b0_2;

/**
 * Reproductor con Media3/ExoPlayer: una lista de vídeos a pantalla completa (con
 * subtítulos locales) o un mosaico de cámaras. Al salir devuelve la posición, la
 * duración y el índice al activity que lo abrió.
 */
public class ReproductorActivity extends l_2 {

    /**
     * Extra keys the caller fills. URLS and TITULOS are string ArrayLists matched by position, so
     * title i labels URL i.
     */
    public static final String URLS = "urls";
    public static final String TITULOS = "titulos";
    public static final String CAMARAS = "camaras";
    public static final String INICIO = "inicio";
    public static final String INDICE = "indice";
    public static final String R_POSICION = "posicion";
    public static final String R_DURACION = "duracion";
    /**
     * R_INDICE and INDICE share the text "indice", so the index returned in the result uses the
     * same key the start index is read from.
     */
    public static final String R_INDICE = "indice";

    /** Todos los reproductores vivos (la reproducción principal y el mosaico). */
    private final List<ExoPlayer> players = new ArrayList<>();
    /**
     * Main-looper handler used for the list setup post and for every 5 s retry from both
     * listeners. onDestroy clears it before releasing the players.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only in uno and left null in the mosaic, which lets dispatchKeyEvent close the mosaic on
     * the first back press.
     */
    private F_2 vista;
    /** El reproductor de la pantalla completa; en el mosaico no hay. */
    private ExoPlayer principal;
    /**
     * Central error text, created only in uno; mostrarError returns false while it is null.
     */
    private TextView aviso;
    /**
     * Copied from the CAMARAS extra in onCreate. It picks mosaic or single view, selects the
     * camera branch in uno, changes error wording and enables retries in OyentePrincipal.
     */
    private boolean camaras;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fondo negro desde el arranque.
        getWindow().getDecorView().setBackgroundColor(0xFF000000);
        // Oculta las barras del sistema (vídeo a pantalla completa).
        o1.i_2 insets = new o1.i_2(getWindow().getDecorView());
        g_2 barras;
        // Checks run from newest to oldest, so an API 30 device takes the R branch and an API 27
        // device takes the O branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            barras = new q0_2(getWindow(), insets, 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            barras = new o0_2(getWindow(), insets, 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            barras = new p0_2(getWindow(), insets, 0);
        } else {
            barras = new o0_2(getWindow(), insets, 0);
        }
        barras.L();
        barras.x();
        Intent intent = getIntent();
        ArrayList<String> urls = intent.getStringArrayListExtra(URLS);
        ArrayList<String> titulos = intent.getStringArrayListExtra(TITULOS);
        // The activity finishes before any view or player exists, so players stays empty and
        // onStop and onDestroy loop over nothing.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        // A missing title list becomes an empty one, so later lookups only need the size check.
        if (titulos == null) {
            titulos = new ArrayList<>();
        }
        camaras = intent.getBooleanExtra(CAMARAS, false);

        FrameLayout raiz = new FrameLayout(this);
        raiz.setBackgroundColor(0xFF000000);
        setContentView(raiz);
        // Varias cámaras (mínimo dos): mosaico. Una sola cámara, o una película: una pantalla.
        if (camaras && urls.size() > 1) {
            mosaico(raiz, urls, titulos);
        } else {
            // INDICE and INICIO both default to 0 when absent; uno clamps the index and treats 0
            // as no start position.
            uno(raiz, urls, titulos,
                    intent.getIntExtra(INDICE, 0), intent.getLongExtra(INICIO, 0));
        }
    }

    /** Una película (o una sola cámara): reproductor a pantalla completa con su lista. */
    private void uno(FrameLayout raiz, List<String> urls, List<String> titulos,
            int indice, long inicio) {
        vista = new F_2(this);
        vista.setShowSubtitleButton(true); // elegir la pista de subtítulos
        // Anterior/siguiente sólo con más de un vídeo.
        vista.setShowNextButton(urls.size() > 1);
        vista.setShowPreviousButton(urls.size() > 1);
        // Controls hide after 4000 ms, and the visibility listener below hides the title and the
        // back arrow together with them.
        vista.setControllerShowTimeoutMs(4000);
        vista.setKeepScreenOn(true);
        raiz.addView(vista, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Título del vídeo o la cámara en curso.
        TextView titulo = texto(20, Gravity.TOP | Gravity.START);
        // The 76 dp left padding keeps the title text clear of the 52 dp back arrow, which sits 12
        // dp from the left edge.
        titulo.setPadding(dp(76), dp(18), dp(24), dp(12));
        titulo.setBackgroundColor(0x99000000);
        raiz.addView(titulo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // Added after the title, so in the FrameLayout the arrow draws on top of it. The reference
        // is kept for the visibility listener.
        View atras = botonAtras(raiz);

        // Added last so it draws above the title and arrow. It stays hidden until mostrarError
        // shows it.
        aviso = texto(18, Gravity.CENTER);
        aviso.setVisibility(View.GONE);
        raiz.addView(aviso, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // principal is set before the background thread starts. The handler post can then tell a
        // destroyed screen by principal having been nulled in onDestroy.
        principal = crear();
        vista.setPlayer(principal);
        ((Z.F_2) principal).l.a(new OyentePrincipal(this, titulo, titulos));
        // Math.max turns a negative indice into 0 before the size check. For example, indice -1
        // with three titles shows titulos[0], and with no titles shows "".
        titulo.setText(Math.max(0, indice) < titulos.size() ? titulos.get(Math.max(0, indice)) : "");

        // El título y la flecha se muestran y ocultan junto a los controles.
        vista.setControllerVisibilityListener(visibilidad -> {
            titulo.setVisibility(visibilidad);
            atras.setVisibility(visibilidad);
            if (visibilidad == View.VISIBLE) {
                // When the controls appear, focus moves to the view with this fixed id inside
                // vista if it exists, so remote navigation starts from that control.
                View boton = vista.findViewById(2131361912);
                if (boton != null) {
                    boton.requestFocus();
                }
            }
        });
        vista.requestFocus();

        // Los ítems (con la búsqueda de subtítulos en disco) se arman fuera del hilo principal.
        new Thread(() -> {
            // One cache for the whole list, shared by all items, so a folder holding many videos
            // is listed once. Only this thread touches the map.
            Map<String, File[]> cache = new HashMap<>();
            List<S.C_2> items = new ArrayList<>();
            // Items keep URL order, so item i pairs with titulos[i], and INDICE counts positions
            // in urls.
            for (int i = 0; i < urls.size(); i++) {
                items.add(item(urls.get(i), i < titulos.size() ? titulos.get(i) : "", cache));
            }
            handler.post(() -> {
                // The activity may be finished or destroyed while the thread runs. Since onDestroy
                // nulls principal, the built items are dropped instead of reaching a released
                // player.
                if (principal == null || isFinishing())
                    return;
                Z.F_2 impl = (Z.F_2) principal;
                // Camera mode reaches this point only with exactly one URL, because onCreate sends
                // two or more to mosaico.
                if (camaras) {
                    // Cámara: sólo la primera URL, con su fuente propia.
                    C_2 fuente = fuente(items.get(0));
                    impl.U();
                    List<C_2> fuentes = Collections.singletonList(fuente);
                    impl.U();
                    impl.U();
                    impl.L(fuentes, -1, -9223372036854775807L, true);
                } else {
                    // Clamps the start index into the list: with 3 items, indice 7 gives 2 and
                    // indice -4 gives 0.
                    int desde = Math.max(0, Math.min(indice, items.size() - 1));
                    // A positive inicio is passed as the start position of item desde. Zero or
                    // less is replaced by the same constant the camera branch passes.
                    long posicion = inicio <= 0 ? -9223372036854775807L : inicio;
                    impl.U();
                    List<C_2> fuentes = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        // Film items are converted by impl.q.b, not by fuente, so the rtsp check
                        // in fuente does not apply to them.
                        fuentes.add(impl.q.b(items.get(i)));
                    }
                    impl.U();
                    impl.L(fuentes, desde, posicion, false);
                }
                // Both branches end with H and then g, the same pair both listeners call when they
                // retry.
                impl.H();
                impl.g();
            });
        }, "zp-lista").start();
    }

    /** Varias cámaras (hasta nueve) a la vez, sin sonido; OK abre la elegida a pantalla completa. */
    private void mosaico(FrameLayout raiz, List<String> urls, List<String> titulos) {
        // At most nine cameras are shown, in 2 columns up to four and 3 above, with rows rounded
        // up. With 5 URLs that is 3 columns and (5+2)/3 = 2 rows; with 3 URLs it is 2 columns and
        // 2 rows, leaving one slot empty.
        int total = Math.min(urls.size(), 9);
        int columnas = total <= 4 ? 2 : 3;
        int filas = (total + columnas - 1) / columnas;
        GridLayout grilla = new GridLayout(this);
        grilla.setColumnCount(columnas);
        grilla.setRowCount(filas);
        raiz.addView(grilla, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        for (int i = 0; i < total; i++) {
            final int indice = i;
            FrameLayout celda = new FrameLayout(this);
            celda.setFocusable(true); // al foco se le ve el borde (OK pasa a pantalla completa)
            celda.setPadding(dp(2), dp(2), dp(2), dp(2));
            // On focus, the 2 dp padding turns red, and that padding is the visible border around
            // the video.
            celda.setOnFocusChangeListener(
                    (v, foco) -> v.setBackgroundColor(foco ? 0xFFE50914 : 0xFF000000));

            F_2 celdaVista = new F_2(this);
            celdaVista.setUseController(false);
            celdaVista.setResizeMode(0);
            celdaVista.setFocusable(false);
            celda.addView(celdaVista);

            TextView etiqueta = texto(14, Gravity.BOTTOM | Gravity.START);
            // Initial label only; OyenteCelda later rewrites it with the same title or an error
            // reason.
            etiqueta.setText(i < titulos.size() ? titulos.get(i) : "");
            etiqueta.setPadding(dp(10), dp(4), dp(10), dp(6));
            etiqueta.setBackgroundColor(0x99000000);
            celda.addView(etiqueta, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.START));

            // Cell i goes to row i / columnas and column i % columnas. Weight 1 with width and
            // height 0 makes all cells share the grid equally, so with 3 columns cell 4 lands in
            // row 1, column 1.
            GridLayout.LayoutParams pos = new GridLayout.LayoutParams(
                    GridLayout.spec(i / columnas, 1f), GridLayout.spec(i % columnas, 1f));
            pos.width = 0;
            pos.height = 0;
            grilla.addView(celda, pos);

            // Each cell owns its own player, registered in players like the full-screen one, so
            // the lifecycle methods pause, resume and release it.
            ExoPlayer reproductor = crear();
            // Volumen a cero.
            Z.F_2 impl = (Z.F_2) reproductor;
            impl.U();
            float volumen = y_2.h(0.0F, 0.0F, 1.0F);
            if (impl.Y != volumen) {
                impl.Y = volumen;
                impl.K(1, 2, impl.B.e * volumen);
                impl.l.e(22, new Z.w_2(volumen));
            }
            celdaVista.setPlayer(reproductor);
            // The two-argument item gives each cell a fresh subtitle cache. Because the title
            // passed is empty, the item carries no title metadata.
            C_2 fuente = fuente(item(urls.get(i), ""));
            impl.U();
            List<C_2> fuentes = Collections.singletonList(fuente);
            impl.U();
            impl.U();
            impl.L(fuentes, -1, -9223372036854775807L, true);
            // The cell listener is attached after the source is set and before H and g are called.
            impl.l.a(new OyenteCelda(this, indice, titulos, etiqueta, reproductor));
            impl.H();
            impl.g();

            // OK sobre la cámara: la abre sola a pantalla completa.
            celda.setOnClickListener(v -> {
                // Starts a new ReproductorActivity with one URL and CAMARAS true. Its onCreate
                // therefore takes the single-player path and the camera branch of uno.
                Intent intentCamara = new Intent(this, ReproductorActivity.class);
                // Si llegó la lista "principales", se usa su URL para esta cámara.
                ArrayList<String> directo = new ArrayList<>();
                ArrayList<String> unTitulo = new ArrayList<>();
                ArrayList<String> principalesDe = getIntent().getStringArrayListExtra("principales");
                // An entry in principales at this index replaces the mosaic URL. A missing or
                // shorter list falls back to the URL the cell is playing.
                directo.add((principalesDe != null && indice < principalesDe.size())
                        ? principalesDe.get(indice) : urls.get(indice));
                unTitulo.add(indice < titulos.size() ? titulos.get(indice) : "");
                intentCamara.putStringArrayListExtra(URLS, directo);
                intentCamara.putStringArrayListExtra(TITULOS, unTitulo);
                intentCamara.putExtra(CAMARAS, true);
                // Plain startActivity, so the mosaic stays underneath and no result comes back
                // from the camera screen.
                startActivity(intentCamara);
            });
            // Only the first cell requests focus, so remote navigation has a starting point.
            if (i == 0) {
                celda.requestFocus();
            }
        }
        // Added after the grid so the arrow draws above the cells.
        botonAtras(raiz);
    }

    /** Flecha atrás en la esquina superior izquierda; al pulsarla cierra el reproductor. */
    private View botonAtras(FrameLayout raiz) {
        ImageView atras = new ImageView(this);
        atras.setImageResource(R.drawable.zp_atras);
        atras.setContentDescription("Regresar");
        atras.setPadding(dp(14), dp(14), dp(14), dp(14));
        atras.setBackgroundColor(0x99000000);
        atras.setFocusable(true);
        // Con el foco, la flecha se resalta en rojo.
        atras.setOnFocusChangeListener(
                (v, foco) -> v.setBackgroundColor(foco ? 0xFFE50914 : 0x99000000));
        // Both the arrow and the back key end in terminar, so the result is set the same way on
        // either path.
        atras.setOnClickListener(v -> terminar());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                dp(52), dp(52), Gravity.TOP | Gravity.START);
        p.setMargins(dp(12), dp(10), 0, 0);
        raiz.addView(atras, p);
        return atras;
    }

    /** Atrás oculta primero los controles visibles; si no los hay, cierra el reproductor. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent evento) {
        // Back is consumed on both press and release but acted on only at ACTION_UP, so one press
        // gives one action and the default back handling never runs.
        if (evento.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (evento.getAction() == KeyEvent.ACTION_UP) {
                // In the mosaic vista is null, so back closes the screen at once.
                if (vista != null && vista.s != null && vista.s.g()) {
                    vista.s.f(); // primero oculta los controles
                } else {
                    terminar(); // ...y con los controles ocultos, sale del todo
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(evento);
    }

    private int dp(int valor) {
        // Rounds to whole pixels: with density 2.75, dp(52) is 143 and dp(2) is 5.5, which rounds
        // to 6.
        return Math.round(valor * getResources().getDisplayMetrics().density);
    }

    /** Item listo para el reproductor, con sus pistas de subtítulos locales si las hay. */
    private S.C_2 item(String url, String titulo) {
        // A new map per call, so the folder is listed again for every item built this way; uno
        // passes one shared map instead.
        return item(url, titulo, new HashMap<>());
    }

    /** {@link #item} posible desde un hilo de fondo, con el cache de pistas que se
     * comparte entre los ítems de una misma carpeta. */
    private S.C_2 item(String url, String titulo, Map<String, File[]> cache) {
        s_2 recorte = new s_2();
        List claves = Collections.emptyList();
        b0_2 vacia = b0_2.l;
        v_2 vivo = new v_2();
        S.y_2 pedido = S.y_2.a;
        Uri uri = Uri.parse(url);
        I_2 subtitulos = vacia;
        if (url.startsWith("file://")) {
            // Subtítulos de la misma carpeta cuyo nombre empieza como el del vídeo.
            File video = new File(Uri.parse(url).getPath());
            // Strips only the last extension: "serie.s01.mkv" gives the base "serie.s01", and a
            // name without a dot is kept whole.
            String base = video.getName().replaceFirst("\\.[^.]+$", "");
            File carpeta = video.getParentFile();
            // Folders are keyed by path, using "" when the video has no parent folder;
            // subtitulosDe returns an empty array in that case.
            String key = carpeta != null ? carpeta.getPath() : "";
            // Each folder is listed once per map even when it has no subtitles, because the empty
            // array is cached too.
            if (!cache.containsKey(key)) {
                cache.put(key, subtitulosDe(carpeta));
            }
            File[] pistas = cache.get(key);
            List<B_2> encontrados = new ArrayList<>();
            if (pistas != null) {
                for (File pista : pistas) {
                    String nombre = pista.getName().toLowerCase(Locale.ROOT);
                    // Case-insensitive prefix match: for the base "Peli", the files peli.srt,
                    // PELI.en.vtt and pelicula.srt all match.
                    if (nombre.startsWith(base.toLowerCase(Locale.ROOT))) {
                        String mime;
                        // These extensions mirror the filter in subtitulosDe. A name that passes
                        // that filter but matches none of these gets a null MIME type and is
                        // skipped.
                        if (nombre.endsWith(".srt")) {
                            mime = "application/x-subrip";
                        } else if (nombre.endsWith(".vtt")) {
                            mime = "text/vtt";
                        } else if (nombre.endsWith(".ass") || nombre.endsWith(".ssa")) {
                            mime = "text/x-ssa";
                        } else {
                            mime = null;
                        }
                        if (mime != null) {
                            A_2 configuracion = new A_2();
                            configuracion.h = Uri.fromFile(pista);
                            configuracion.i = J_2.o(mime);
                            configuracion.k = pista.getName();
                            // Every local track found is labelled with the language "es".
                            configuracion.j = "es";
                            encontrados.add(new B_2(configuracion));
                        }
                    }
                }
            }
            // Only a non-empty match replaces the empty default list.
            if (!encontrados.isEmpty()) {
                subtitulos = I_2.k(encontrados);
            }
        }
        // Any URL containing .m3u8 anywhere, including its query, gets the HLS MIME type; other
        // URLs leave the type null.
        String tipo = url.contains(".m3u8") ? "application/x-mpegURL" : null;
        S.F_2 metadatos = null;
        // Title metadata is built only for a non-empty title; otherwise the item uses the default
        // metadata constant.
        if (titulo != null && !titulo.isEmpty()) {
            E_2 datos = new E_2();
            datos.a = titulo;
            metadatos = new S.F_2(datos);
        }
        x local = uri != null
                ? new x(uri, tipo, null, claves, subtitulos, -9223372036854775807L) : null;
        return new S.C_2("", new u_2(recorte), local, new w_2(vivo),
                metadatos == null ? S.F_2.B : metadatos, pedido);
    }

    /** Archivos de subtítulos (.srt, .vtt, .ass, .ssa) de la carpeta. */
    private static File[] subtitulosDe(File carpeta) {
        // Both a null folder and a null result from listFiles, which it returns for a path that is
        // not a readable directory, become an empty array. item therefore gets an array from here,
        // never null.
        if (carpeta == null) {
            return new File[0];
        }
        File[] pistas = carpeta.listFiles((dir, nombre) -> {
            String minusculas = nombre.toLowerCase(Locale.ROOT);
            return minusculas.endsWith(".srt") || minusculas.endsWith(".vtt")
                    || minusculas.endsWith(".ass") || minusculas.endsWith(".ssa");
        });
        return pistas == null ? new File[0] : pistas;
    }

    /** Crea un reproductor cuya fábrica de fuentes lee con SmbDataSource y lo registra en players. */
    private ExoPlayer crear() {
        r_2 builder = new r_2(this);
        o_2 fabrica = new o_2(new SmbDataSource.Fabrica(this));
        V.m_2.i(!builder.t);
        builder.d = new p_2(0, fabrica);
        V.m_2.i(!builder.t);
        builder.t = true;
        Z.F_2 nuevo = new Z.F_2(builder);
        nuevo.U();
        if (!nuevo.e0) {
            nuevo.A.a(true);
        }
        // Registration here is how onStart, onStop and onDestroy find every player; the list is
        // cleared only in onDestroy.
        players.add(nuevo);
        return nuevo;
    }

    /** RTSP por su propia fuente; el resto por la fábrica con SmbDataSource. */
    private C_2 fuente(S.C_2 item) {
        x uri = item.b;
        String url = uri != null ? uri.a.toString() : "";
        if (url.startsWith("rtsp://")) {
            RtspMediaSource.Factory factory = new RtspMediaSource.Factory();
            factory.b = true;
            return factory.b(item);
        }
        // Builds a new SmbDataSource factory on each call.
        return new o_2(new SmbDataSource.Fabrica(this)).b(item);
    }

    /** Error con 401 o 403 en algún mensaje de la cadena de causas. */
    private static boolean esAuth(L_2 error) {
        // Joins every message in the cause chain, each preceded by a space. A throwable without a
        // message adds the text "null", which never matches the pattern.
        StringBuilder mensajes = new StringBuilder();
        for (Throwable e = error; e != null; e = e.getCause()) {
            mensajes.append(' ');
            mensajes.append(e.getMessage());
        }
        // Word boundaries prevent partial matches, so "HTTP 403" matches and "14030" does not.
        // (?s) lets the match cross line breaks inside a message.
        return mensajes.toString().matches("(?s).*\\b(401|403)\\b.*");
    }

    /** Muestra el aviso del error; devuelve true si es de usuario o contraseña. */
    private boolean mostrarError(L_2 error) {
        if (aviso == null) {
            return false;
        }
        // The message starts as the credentials text, and the branches below only replace it. They
        // test esAuth first, then a cause of type X.w_2, and then the error's h code.
        Throwable causa = error.getCause();
        String mensaje = "Usuario o contrase\u00f1a incorrectos.";
        if (esAuth(error)) {
            if (camaras) {
                mensaje = "La c\u00e1mara rechaz\u00f3 el usuario o la contrase\u00f1a.";
            }
        } else if (causa instanceof X.w_2) {
            int codigo = ((X.w_2) causa).k;
            // A cause code of 401 or 403 that esAuth missed keeps the default credentials message,
            // so the method still returns true.
            if (codigo != 401 && codigo != 403) {
                mensaje = "El servidor contest\u00f3 con error " + codigo + ".";
            }
        } else {
            int codigo = error.h;
            // For a camera error with h 2001, the text is the network message ending in
            // "Reintentando". It does not contain "contraseña", so OyentePrincipal schedules a
            // retry.
            if (codigo == 2001 || codigo == 2002) {
                // Sin conexión o tiempo agotado.
                mensaje = camaras ? "No se encontr\u00f3 la c\u00e1mara en la red. Reintentando\u2026"
                        : "Sin conexi\u00f3n con el servidor del video.";
            } else if (codigo == 4005 || codigo == 3003) {
                // Formato no soportado.
                mensaje = "Este dispositivo no puede abrir este formato. Prueba con VLC (Ajustes).";
            } else if (camaras) {
                mensaje = "La c\u00e1mara no responde. Revisa que tenga RTSP activo en su app. Reintentando\u2026";
            } else {
                mensaje = "No se pudo reproducir este video.";
            }
        }
        aviso.setText(mensaje);
        aviso.setVisibility(View.VISIBLE);
        // The return value is read from the message text. Any text containing "contraseña" stops
        // the camera retries in OyentePrincipal, so rewording a message changes retry
        // behaviour.
        return mensaje.contains("contrase\u00f1a");
    }

    /** Devuelve posición, duración e índice al activity que abrió el reproductor. */
    private void terminar() {
        // With no principal, as in the mosaic, the result is still RESULT_OK but carries no
        // extras.
        Intent out = new Intent();
        if (principal != null) {
            // Negative position or duration values are clamped to 0 before being returned.
            out.putExtra(R_POSICION, Math.max(0L, ((Z.F_2) principal).t()));
            out.putExtra(R_DURACION, Math.max(0L, ((Z.F_2) principal).y()));
            out.putExtra(R_INDICE, ((Z.F_2) principal).r());
        }
        setResult(RESULT_OK, out);
        finish();
    }

    /** TextView blanco con sombra para títulos y avisos. */
    private TextView texto(int sp, int gravedad) {
        TextView nvo = new TextView(this);
        nvo.setTextColor(0xFFFFFFFF);
        nvo.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        nvo.setGravity(gravedad);
        nvo.setShadowLayer(4, 0, 1, 0xFF000000);
        return nvo;
    }

    /**
     * Static accessors through which OyentePrincipal and OyenteCelda reach private state;
     * getPrincipal returns null after onDestroy.
     */
    public static TextView getAviso(ReproductorActivity activity) {
        return activity.aviso;
    }

    public static boolean isCamaras(ReproductorActivity activity) {
        return activity.camaras;
    }

    public static Handler getHandler(ReproductorActivity activity) {
        return activity.handler;
    }

    public static ExoPlayer getPrincipal(ReproductorActivity activity) {
        return activity.principal;
    }

    public static boolean reportError(ReproductorActivity activity, L_2 error) {
        return activity.mostrarError(error);
    }

    public static boolean isAuthError(L_2 error) {
        return esAuth(error);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls g on every registered player each time the activity starts, including after an
        // onStop pause.
        for (ExoPlayer reproductor : players) {
            ((e_2) reproductor).g();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausa todos los reproductores al salir del primer plano.
        for (ExoPlayer reproductor : players) {
            ((Z.F_2) reproductor).U();
            int actual = ((Z.F_2) reproductor).A();
            int nuevo = ((Z.F_2) reproductor).B.c(actual, false);
            ((Z.F_2) reproductor).R(nuevo, nuevo != -1 ? 1 : 2, false);
        }
    }

    @Override
    public void onDestroy() {
        // Runs first so that pending retries and a queued list setup are dropped before any player
        // is released.
        handler.removeCallbacksAndMessages(null);
        // Libera cada reproductor.
        for (ExoPlayer reproductor : players) {
            Z.F_2 impl = (Z.F_2) reproductor;
            StringBuilder registro = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(impl)))
                    .append(" [AndroidXMedia3/1.5.1] [")
                    .append(y_2.e).append("] [");
            String modulos;
            synchronized (D_2.class) {
                modulos = D_2.b;
            }
            V.m_2.r("ExoPlayerImpl", registro.append(modulos).append("]").toString());
            impl.U();
            impl.A.a(false);
            Z.f_2 foco = impl.B;
            foco.c = null;
            foco.a();
            foco.b(0);
            if (!impl.k.B()) {
                impl.l.e(10, new G.h(10));
            }
            impl.l.d();
            impl.i.a.removeCallbacksAndMessages(null);
            d_2 medidor = impl.t;
            a0.f_2 analiticas = impl.r;
            CopyOnWriteArrayList<r0.c_2> oyentes =
                    (CopyOnWriteArrayList<r0.c_2>) ((r0.h) medidor).b.i;
            // A CopyOnWriteArrayList iterates over a snapshot, so removing entries inside this
            // loop does not throw.
            for (r0.c_2 oyente : oyentes) {
                if (oyente.b == analiticas) {
                    oyente.c = true;
                    oyentes.remove(oyente);
                }
            }
            e0_2 estado = impl.h0;
            if (estado.p) {
                impl.h0 = estado.a();
            }
            e0_2 parado = impl.h0.g(1);
            impl.h0 = parado;
            e0_2 reiniciado = parado.b(parado.b);
            impl.h0 = reiniciado;
            reiniciado.q = reiniciado.s;
            impl.h0.r = 0L;
            a0.f_2 analiticasFinal = impl.r;
            V.u_2 manejador = analiticasFinal.o;
            V.m_2.j(manejador);
            manejador.c(new a0.d_2(0, analiticasFinal));
            impl.h.a();
            impl.J();
            Surface superficie = impl.Q;
            if (superficie != null) {
                superficie.release();
                impl.Q = null;
            }
            impl.a0 = U.c_2.b;
            impl.e0 = true;
        }
        // With players cleared and principal null, any later listener callback or the uno post
        // finds no player to act on.
        players.clear();
        principal = null;
        super.onDestroy();
    }
}
