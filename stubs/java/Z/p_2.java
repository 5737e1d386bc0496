/*
 * Stand-in for the media player library's media source factory supplier, under the short name the
 * app's build gave it.
 */
package Z;

import java.util.function.Supplier;

public final class p_2 implements Supplier<Object> {

    private final Object fabrica;

    /** tipo distingue los proveedores en la biblioteca; aquí solo hay uno. */
    public p_2(int tipo, Object fabrica) {
        this.fabrica = fabrica;
    }

    @Override
    public Object get() {
        return fabrica;
    }
}
