/*
 * Stand-in for Capacitor's Plugin base class: the context and activity of the bridge, the page's
 * event listeners, permission aliases and activity results handed back to the plugin's callbacks.
 */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Plugin {

    private Bridge bridge;
    /** Llamadas addListener de la página, por nombre de evento. */
    private final Map<String, List<PluginCall>> oyentes = new ConcurrentHashMap<>();

    void cargar(Bridge bridge) {
        this.bridge = bridge;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getActivity();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }

    /** La página se suscribe a un evento; la llamada queda viva y recibe cada aviso. */
    @PluginMethod
    public void addListener(PluginCall call) {
        oyentes.computeIfAbsent(call.getString("eventName", ""), k -> new CopyOnWriteArrayList<>()).add(call);
    }

    protected void notifyListeners(String evento, JSObject datos) {
        List<PluginCall> llamadas = oyentes.get(evento);
        if (llamadas != null) for (PluginCall c : llamadas) c.resolve(datos);
    }

    public PermissionState getPermissionState(String alias) {
        for (String permiso : permisos(alias)) {
            if (getContext().checkSelfPermission(permiso) != PackageManager.PERMISSION_GRANTED) {
                return PermissionState.DENIED;
            }
        }
        return PermissionState.GRANTED;
    }

    protected void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        bridge.pedirPermisos(this, permisos(alias), call, callbackName);
    }

    protected void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        bridge.iniciarParaResultado(this, intent, call, callbackName);
    }

    /** Corre cuando se destruye la actividad. */
    public void handleOnDestroy() {
    }

    private String[] permisos(String alias) {
        for (Permission p : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
            if (p.alias().equals(alias)) return p.strings();
        }
        return new String[0];
    }
}
