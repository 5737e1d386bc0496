/*
 * Stand-in for the media player library's AudioFocusManager, under the short name the app's build
 * gave it. It asks the system for no audio focus: playing is up to playWhenReady alone.
 */
package Z;

public final class f_2 {
    /** Multiplicador del volumen. */
    public float e = 1f;
    /** Oyente del foco. */
    public Object c;

    /** Suelta el foco. */
    public void a() {
    }

    /** Fija el estado del foco. */
    public void b(int estado) {
    }

    /** 1 reproduce, -1 no. */
    public int c(int estadoReproductor, boolean playWhenReady) {
        return playWhenReady ? 1 : -1;
    }
}
