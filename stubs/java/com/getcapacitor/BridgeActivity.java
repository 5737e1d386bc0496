/*
 * Stand-in for Capacitor's BridgeActivity: plugins are registered before onCreate, which builds
 * the Bridge with a WebView as the content and one instance of each plugin. Permission and
 * activity results go to the bridge, and destroying the activity runs each plugin's
 * handleOnDestroy.
 */
package com.getcapacitor;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends ComponentActivity {

    private final List<Class<? extends Plugin>> clases = new ArrayList<>();
    private Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> plugin) {
        clases.add(plugin);
    }

    @Override
    protected void onCreate(Bundle estado) {
        super.onCreate(estado);
        WebView webView = new WebView(this);
        setContentView(webView);
        bridge = new Bridge(this, webView, clases);
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        bridge.alResultadoDePermisos(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.alResultado(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (bridge != null) bridge.alDestruir();
        super.onDestroy();
    }
}
