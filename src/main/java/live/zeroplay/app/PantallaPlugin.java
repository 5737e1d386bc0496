/*
 * Capacitor plugin "Pantalla" that tells the web layer what kind of device it runs on, locks the
 * screen orientation and opens a small set of external URLs. esTele feeds both the device report
 * in info and the forced landscape in orientacion.
 */
package live.zeroplay.app;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Pantalla")
public class PantallaPlugin extends Plugin {

    // Tele si el modo es de televisión, si tiene leanback o si no tiene pantalla táctil.
    private boolean esTele() {
        UiModeManager um = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        // TV UI mode settles it at once. Otherwise the leanback feature or a missing touchscreen
        // marks a TV, so a phone with a touchscreen and no leanback gives false.
        if (um != null && um.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) return true;
        PackageManager pm = getContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
            || !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    private void fijarOrientacion(int orientacion) {
        // setRequestedOrientation must run on the UI thread, which is why orientacion posts this
        // call with runOnUiThread.
        getActivity().setRequestedOrientation(orientacion);
    }

    private String tipo() {
        // The vendor feature string is checked first, so such devices report "firetv" even though
        // esTele would give true.
        if (getContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) return "firetv";
        return esTele() ? "tv" : "android";
    }

    @PluginMethod
    public void info(PluginCall call) {
        JSObject r = new JSObject();
        r.put("tele", esTele());
        r.put("tipo", tipo());
        call.resolve(r);
    }

    @PluginMethod
    public void orientacion(PluginCall call) {
        // En la tele siempre horizontal.
        boolean horizontal = !"vertical".equals(call.getString("modo", "horizontal")) || esTele();
        // Any mode other than "vertical", including a missing one, gives landscape, and a TV is
        // forced to landscape. The sensor variants let the screen flip between the two landscape
        // or the two portrait sides.
        int o = horizontal
            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        getActivity().runOnUiThread(() -> fijarOrientacion(o));

        // The call resolves right after posting, before the orientation has been applied.
        call.resolve();
    }

    @PluginMethod
    public void web(PluginCall call) {
        String url = call.getString("url", "");
        // Only URLs beginning with one of the two fixed https prefixes pass.
        if (!url.startsWith("https://reproductor.example/") && !url.startsWith("https://wa.me/")) {
            call.reject("Solo reproductor.example o WhatsApp"); return;
        }
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // NEW_TASK starts the viewer in its own task, apart from this app's stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(i);
            call.resolve();
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the VIEW intent, the call is rejected with SIN_NAVEGADOR.
            call.reject("sin-navegador", "SIN_NAVEGADOR");
        }
    }
}
