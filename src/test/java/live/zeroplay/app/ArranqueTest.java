package live.zeroplay.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
    @Test
    public void arranca() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Plugins: " + a.getBridge().nombresDePlugins());
        assertEquals(Arrays.asList("Red", "Externo", "Pantalla", "Medios", "Actualiza"),
                new java.util.ArrayList<>(a.getBridge().nombresDePlugins()));
    }
}
