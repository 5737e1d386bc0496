/*
 * Stand-in for the media player library's PlayerView, under the short name the app's build gave
 * it. It shows no picture: only the controls (previous, play/pause, next), which show when the
 * player is set and on a key press, hide after the timeout, and tell the visibility listener.
 */
package e1;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.media3.exoplayer.ExoPlayer;

public final class F_2 extends FrameLayout {

    /** Recibe View.VISIBLE o View.GONE cuando los controles se muestran o se ocultan. */
    public interface Visibilidad {
        void onVisibilityChanged(int visibilidad);
    }

    /** Los controles; null sin controles. */
    public Controles s;
    private Z.F_2 reproductor;
    private Visibilidad oyente;
    private int espera = 5000;

    public F_2(Context contexto) {
        super(contexto);
        s = new Controles(contexto);
        addView(s, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Sin subtítulos dibujados no hay botón que mostrar. */
    public void setShowSubtitleButton(boolean mostrar) {
    }

    public void setShowNextButton(boolean mostrar) {
        s.siguiente.setVisibility(mostrar ? VISIBLE : GONE);
    }

    public void setShowPreviousButton(boolean mostrar) {
        s.anterior.setVisibility(mostrar ? VISIBLE : GONE);
    }

    public void setControllerShowTimeoutMs(int ms) {
        espera = ms;
    }

    public void setControllerVisibilityListener(Visibilidad oyente) {
        this.oyente = oyente;
    }

    public void setUseController(boolean usar) {
        if (!usar && s != null) {
            removeView(s);
            s = null;
        }
    }

    /** Sin imagen no hay nada que ajustar. */
    public void setResizeMode(int modo) {
    }

    public void setPlayer(ExoPlayer player) {
        reproductor = (Z.F_2) player;
        if (s != null) s.mostrar();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent evento) {
        if (s != null && evento.getKeyCode() != KeyEvent.KEYCODE_BACK
                && evento.getAction() == KeyEvent.ACTION_DOWN) {
            boolean oculto = !s.g();
            s.mostrar();
            if (oculto) return true;
        }
        return super.dispatchKeyEvent(evento);
    }

    public final class Controles extends LinearLayout {
        final Button anterior;
        final Button siguiente;
        private final Runnable ocultar = this::f;

        Controles(Context contexto) {
            super(contexto);
            setGravity(Gravity.CENTER);
            setBackgroundColor(0x99000000);
            anterior = boton("Anterior", v -> reproductor.anterior());
            boton("Reproducir/Pausa", v -> reproductor.R(1, 1, !reproductor.reproduciendo()))
                    .setId(2131361912);
            siguiente = boton("Siguiente", v -> reproductor.siguiente());
            setVisibility(GONE);
        }

        private Button boton(String texto, View.OnClickListener accion) {
            Button b = new Button(getContext());
            b.setText(texto);
            b.setOnClickListener(accion);
            addView(b);
            return b;
        }

        /** Están a la vista. */
        public boolean g() {
            return getVisibility() == VISIBLE;
        }

        /** Los oculta. */
        public void f() {
            removeCallbacks(ocultar);
            cambiar(GONE);
        }

        void mostrar() {
            removeCallbacks(ocultar);
            cambiar(VISIBLE);
            if (espera > 0) postDelayed(ocultar, espera);
        }

        private void cambiar(int visibilidad) {
            if (getVisibility() == visibilidad) return;
            setVisibility(visibilidad);
            if (oyente != null) oyente.onVisibilityChanged(visibilidad);
        }
    }
}
