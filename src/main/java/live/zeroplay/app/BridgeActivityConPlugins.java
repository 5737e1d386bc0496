/*
 * Exposes registerPlugin through a public method so other classes in the package, such as Canal,
 * can register plugins.
 */
package live.zeroplay.app;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;

/**
 * Deja que otras clases del paquete registren plugins en el bridge.
 */
abstract class BridgeActivityConPlugins extends BridgeActivity {
    public void agregar(Class<? extends Plugin> plugin) {
        registerPlugin(plugin);
    }
}
