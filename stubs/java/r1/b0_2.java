/*
 * Stand-in for Guava's RegularImmutableList as the app's build named it.
 */
package r1;

public final class b0_2 extends I_2 {
    public static final b0_2 l = new b0_2(new Object[0]);

    private final Object[] elementos;

    b0_2(Object[] elementos) {
        this.elementos = elementos;
    }

    @Override
    public Object get(int i) {
        return elementos[i];
    }

    @Override
    public int size() {
        return elementos.length;
    }
}
