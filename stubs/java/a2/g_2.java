/*
 * Stand-in for androidx.core's WindowInsetsControllerCompat implementation base, under the short
 * name the app's build gave it.
 */
package a2;

public abstract class g_2 {
    /** Oculta las barras del sistema. */
    public abstract void L();

    /** Las barras se muestran un momento al deslizar desde el borde. */
    public abstract void x();
}
