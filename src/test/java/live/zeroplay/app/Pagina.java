package live.zeroplay.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

/** Hace de página web: arranca MainActivity y llama a los plugins por el bridge. */
final class Pagina {

    /** Lo que el plugin contestó a una llamada; una llamada viva (addListener) junta cada aviso. */
    static final class Llamada implements PluginCall.Respuesta {
        final List<JSObject> avisos = new CopyOnWriteArrayList<>();
        volatile JSObject datos;
        volatile String error;
        volatile String codigo;
        volatile boolean lista;

        @Override
        public void resuelta(JSObject d) {
            avisos.add(d);
            datos = d;
            lista = true;
        }

        @Override
        public void rechazada(String mensaje, String cod) {
            error = mensaje;
            codigo = cod;
            lista = true;
        }
    }

    final MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** opciones: nombre, valor, nombre, valor... */
    Llamada llamar(String plugin, String metodo, Object... opciones) {
        JSObject o = new JSObject();
        for (int i = 0; i < opciones.length; i += 2) o.put((String) opciones[i], opciones[i + 1]);
        Llamada l = new Llamada();
        app.getBridge().callPluginMethod(plugin, metodo, new PluginCall(o, l));
        return l;
    }

    /** Llama y espera la respuesta, dejando correr el hilo principal. */
    Llamada esperar(String plugin, String metodo, Object... opciones) {
        return esperar(llamar(plugin, metodo, opciones));
    }

    static Llamada esperar(Llamada l) {
        hasta(() -> l.lista);
        return l;
    }

    /** Deja correr el hilo principal hasta que se cumpla, o falla a los 30 s. */
    static void hasta(java.util.function.BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 30000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no llegó a tiempo", condicion.getAsBoolean());
    }

    /** Los avisos de un evento del plugin. */
    List<JSObject> escuchar(String plugin, String evento) {
        return llamar(plugin, "addListener", "eventName", evento).avisos;
    }
}
