/*
 * Pairs each nested class of AppResources with R's nested class of the same simple name by
 * reflection and compares every static int field by name; the total of 19 makes adding or dropping
 * a field fail the test too.
 */
package live.zeroplay.app;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Cada id de AppResources es el mismo que aapt dio en R. */
public class RecursosTest {
    @Test
    public void appResourcesIgualAR() throws Exception {
        int vistos = 0;
        for (Class<?> tipo : AppResources.class.getDeclaredClasses()) {
            Class<?> enR = Class.forName(R.class.getName() + "$" + tipo.getSimpleName());
            for (Field f : tipo.getDeclaredFields()) {
                assertEquals(tipo.getSimpleName() + "." + f.getName(), f.getInt(null), enR.getField(f.getName()).getInt(null));
                vistos++;
            }
        }
        assertEquals(19, vistos);
    }
}
