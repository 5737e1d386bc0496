package live.zeroplay.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Canal "Externo": MainActivity lo registra para la app web; todavía no tiene métodos.
 */
@CapacitorPlugin(name = "Externo")
public class ExternoPlugin extends Plugin {
}
