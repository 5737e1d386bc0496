/*
 * Stand-in for the media player library's PlaybackInfo, under the short name the app's build gave
 * it: the player's state and positions, copied on each change.
 */
package Z;

public final class e0_2 {
    /** 1 inactivo, 2 cargando, 3 listo, 4 terminado. */
    public final int estado;
    /** Periodo que se carga. */
    public final Object b;
    public boolean p;
    public long q;
    public long r;
    public long s;

    public e0_2(int estado, Object b, boolean p, long q, long r, long s) {
        this.estado = estado;
        this.b = b;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
    }

    public e0_2 a() {
        return new e0_2(estado, b, false, q, r, s);
    }

    public e0_2 g(int nuevo) {
        return new e0_2(nuevo, b, p, q, r, s);
    }

    public e0_2 b(Object periodo) {
        return new e0_2(estado, periodo, p, q, r, s);
    }
}
