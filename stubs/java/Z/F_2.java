/*
 * Stand-in for the media player library's player (ExoPlayerImpl), under the short name the app's
 * build gave it. It decodes nothing: it keeps the sources set on it, the current index and
 * position (advancing with the clock while it plays), its state (1 idle, 2 buffering, 3 ready,
 * 4 ended) and its listeners. Preparing opens the current source on a worker thread and reads its
 * first bytes; then the state becomes 3, or the listeners hear onPlayerError with a code for the
 * cause. The release pieces (k, h, A, B) have nothing of the system to free.
 */
package Z;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import androidx.media3.exoplayer.ExoPlayer;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import B0.e_2;
import S.L_2;
import S.P_2;
import n0.C_2;
import n0.o_2;

public final class F_2 extends e_2 implements ExoPlayer {

    /** Tiempo sin fijar (C.TIME_UNSET). */
    private static final long SIN_TIEMPO = -9223372036854775807L;

    /** Los oyentes del reproductor. */
    public static final class Oyentes {
        /** Un aviso, que se entrega a cada oyente. */
        public interface Evento {
            void invoke(P_2 oyente);
        }

        private final CopyOnWriteArrayList<P_2> lista = new CopyOnWriteArrayList<>();
        private boolean liberado;

        public void a(P_2 oyente) {
            if (!liberado) lista.add(oyente);
        }

        /** id es la bandera del evento en la biblioteca. */
        public void e(int id, Evento evento) {
            if (!liberado) for (P_2 o : lista) evento.invoke(o);
        }

        public void d() {
            liberado = true;
            lista.clear();
        }
    }

    /** Un interruptor de la biblioteca (a: encender o apagar). */
    public static final class Interruptor {
        boolean encendido;

        public void a(boolean encender) {
            encendido = encender;
        }
    }

    /** El reproductor interno; B() lo libera y dice si terminó a tiempo. */
    public static final class Interno {
        public boolean B() {
            return true;
        }
    }

    /** El selector de pistas; a() lo libera. */
    public static final class Selector {
        public void a() {
        }
    }

    public final Oyentes l = new Oyentes();
    public final o_2 q;
    public float Y = 1f;
    public final f_2 B = new f_2();
    public final Interruptor A = new Interruptor();
    public boolean e0;
    public final Interno k = new Interno();
    public final V.u_2 i = new V.u_2(new Handler(Looper.getMainLooper()));
    public final r0.d_2 t = new r0.h();
    public final a0.f_2 r = new a0.f_2(i);
    public final Selector h = new Selector();
    public e0_2 h0 = new e0_2(1, null, false, 0, 0, 0);
    public Surface Q;
    public U.c_2 a0 = U.c_2.b;

    private List<C_2> fuentes = Collections.emptyList();
    private int indice;
    /** Posición en ms hasta la última marca del reloj. */
    private long base;
    /** Reloj al empezar a avanzar, o -1 si no avanza. */
    private long desde = -1;
    private boolean reproducir;
    /** Cuenta las preparaciones, para descartar lo que llega de una vieja. */
    private int preparacion;

    public F_2(r_2 builder) {
        q = (o_2) builder.d.get();
        ((r0.h) t).b.i.add(new r0.c_2(r));
    }

    /** Solo desde el hilo del reproductor (el principal). */
    public void U() {
        if (Looper.myLooper() != i.a.getLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    /** Fija las fuentes; con reset empieza en la primera, desde cero. */
    public void L(List<C_2> sources, int index, long positionMs, boolean reset) {
        fuentes = new ArrayList<>(sources);
        indice = reset || index < 0 ? 0 : index;
        base = reset || positionMs == SIN_TIEMPO ? 0 : positionMs;
        desde = -1;
        preparacion++;
        avanzar();
        l.e(1, o -> o.onMediaItemTransition(elementoActual(), 3));
    }

    /** Prepara: abre la fuente en curso en otro hilo. */
    public void H() {
        if (fuentes.isEmpty()) return;
        estado(2);
        int esta = ++preparacion;
        C_2 fuente = fuentes.get(indice);
        new Thread(() -> {
            L_2 error = null;
            try {
                fuente.abrir();
            } catch (Exception e) {
                error = new L_2("Source error", e, codigo(e));
            }
            L_2 fallo = error;
            i.c(() -> {
                if (e0 || esta != preparacion) return;
                if (fallo == null) {
                    estado(3);
                } else {
                    estado(1);
                    l.e(10, o -> o.onPlayerError(fallo));
                }
            });
        }, "zp-fuente").start();
    }

    private static int codigo(Throwable e) {
        for (Throwable c = e; c != null; c = c.getCause()) {
            if (c instanceof X.w_2) return 2004;
            if (c instanceof FileNotFoundException) return 2005;
            if (c instanceof SocketTimeoutException) return 2002;
            if (c instanceof ConnectException || c instanceof NoRouteToHostException
                    || c instanceof UnknownHostException) return 2001;
        }
        return 2000;
    }

    private void estado(int nuevo) {
        if (h0.estado == nuevo) return;
        avanzar();
        h0 = h0.g(nuevo);
        avanzar();
        l.e(4, o -> o.onPlaybackStateChanged(nuevo));
    }

    /** Suma lo avanzado desde la última marca; marca de nuevo si sigue reproduciendo. */
    private void avanzar() {
        long ahora = SystemClock.elapsedRealtime();
        if (desde >= 0) base += ahora - desde;
        desde = reproducir && h0.estado == 3 ? ahora : -1;
    }

    @Override
    public void g() {
        avanzar();
        reproducir = true;
        avanzar();
    }

    /** Cambia playWhenReady; command -1 no deja reproducir. */
    public void R(int command, int reason, boolean playWhenReady) {
        avanzar();
        reproducir = playWhenReady && command != -1;
        avanzar();
    }

    public boolean reproduciendo() {
        return reproducir;
    }

    /** Posición en ms. */
    public long t() {
        avanzar();
        return base;
    }

    /** Duración en ms: sin decodificar, no se sabe. */
    public long y() {
        return SIN_TIEMPO;
    }

    public int r() {
        return indice;
    }

    public int A() {
        return h0.estado;
    }

    public S.C_2 elementoActual() {
        return fuentes.isEmpty() ? null : fuentes.get(indice).elemento;
    }

    public void siguiente() {
        ir(indice + 1);
    }

    public void anterior() {
        ir(indice - 1);
    }

    private void ir(int nuevo) {
        if (nuevo < 0 || nuevo >= fuentes.size()) return;
        indice = nuevo;
        base = 0;
        desde = -1;
        avanzar();
        l.e(1, o -> o.onMediaItemTransition(elementoActual(), 2));
        if (h0.estado != 1) H();
    }

    /** Mensaje a los renderizadores: aquí no hay ninguno. */
    public void K(int trackType, int messageType, Object payload) {
    }

    /** Quita los avisos de la superficie: aquí no se registra ninguno. */
    public void J() {
    }
}
