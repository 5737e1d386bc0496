/*
 * Stand-in for Guava's ImmutableList as the app's build named it.
 */
package r1;

import java.util.AbstractList;
import java.util.Collection;

public abstract class I_2 extends AbstractList<Object> {

    public static I_2 k(Collection<?> elementos) {
        return new b0_2(elementos.toArray());
    }
}
