/*
 * Registers ActualizaPlugin on the activity it gets, and has to be called before that activity's
 * super.onCreate.
 */
package live.zeroplay.app;

/** Registra canales nativos extra de la app. */
final class Canal {
    private Canal() {}

    public static void registrar(BridgeActivityConPlugins actividad) {
        actividad.agregar(ActualizaPlugin.class);
    }
}
