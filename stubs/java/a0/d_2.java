/*
 * Stand-in for the media player library's task that releases the analytics collector, under the
 * short name the app's build gave it.
 */
package a0;

public final class d_2 implements Runnable {

    private final f_2 analiticas;

    /** tipo distingue las tareas en la biblioteca; aquí solo hay una. */
    public d_2(int tipo, f_2 analiticas) {
        this.analiticas = analiticas;
    }

    @Override
    public void run() {
        analiticas.liberado = true;
    }
}
