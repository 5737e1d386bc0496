/*
 * Stand-in for Capacitor's Bridge: the WebView and one instance of each registered plugin, known
 * by its @CapacitorPlugin name. callPluginMethod is the one entry a call from the page goes
 * through; permission and activity results come back here and run the plugin's named callback.
 */
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    /** Una llamada que espera el resultado de un permiso o de otra actividad. */
    private static final class Pendiente {
        final Plugin plugin;
        final PluginCall call;
        final String metodo;

        Pendiente(Plugin plugin, PluginCall call, String metodo) {
            this.plugin = plugin;
            this.call = call;
            this.metodo = metodo;
        }
    }

    private final Activity actividad;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Integer, Pendiente> pendientes = new LinkedHashMap<>();
    private int codigo = 1;

    Bridge(Activity actividad, WebView webView, List<Class<? extends Plugin>> clases) {
        this.actividad = actividad;
        this.webView = webView;
        for (Class<? extends Plugin> clase : clases) {
            try {
                Plugin p = clase.getDeclaredConstructor().newInstance();
                p.cargar(this);
                plugins.put(clase.getAnnotation(CapacitorPlugin.class).name(), p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No se pudo crear " + clase.getName(), e);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return actividad;
    }

    /** Nombres de los plugins cargados, en el orden en que se registraron. */
    public Collection<String> nombresDePlugins() {
        return plugins.keySet();
    }

    /** Corre el @PluginMethod de ese nombre, como lo haría la llamada de la página. */
    public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        Plugin p = plugins.get(pluginId);
        Method m = null;
        if (p != null) {
            try {
                m = p.getClass().getMethod(methodName, PluginCall.class);
            } catch (NoSuchMethodException e) {
                m = null;
            }
        }
        if (m == null || !m.isAnnotationPresent(PluginMethod.class)) {
            call.reject(pluginId + "." + methodName + " no está implementado", "UNIMPLEMENTED");
            return;
        }
        invocar(p, m, call);
    }

    synchronized void pedirPermisos(Plugin plugin, String[] permisos, PluginCall call, String metodo) {
        // Each request gets its own increasing request code, and the code is mapped to the plugin,
        // call and callback name until the result arrives; Capacitor instead routes permission and
        // activity results through activity result launchers.
        pendientes.put(codigo, new Pendiente(plugin, call, metodo));
        actividad.requestPermissions(permisos, codigo++);
    }

    synchronized void iniciarParaResultado(Plugin plugin, Intent intent, PluginCall call, String metodo) {
        pendientes.put(codigo, new Pendiente(plugin, call, metodo));
        actividad.startActivityForResult(intent, codigo++);
    }

    void alResultadoDePermisos(int requestCode) {
        Pendiente p = quitar(requestCode);
        if (p != null) invocar(p.plugin, metodo(p.plugin, p.metodo, PluginCall.class), p.call);
    }

    void alResultado(int requestCode, int resultCode, Intent data) {
        Pendiente p = quitar(requestCode);
        if (p != null) {
            invocar(p.plugin, metodo(p.plugin, p.metodo, PluginCall.class, ActivityResult.class),
                    p.call, new ActivityResult(resultCode, data));
        }
    }

    void alDestruir() {
        for (Plugin p : plugins.values()) p.handleOnDestroy();
    }

    private synchronized Pendiente quitar(int requestCode) {
        return pendientes.remove(requestCode);
    }

    private static Method metodo(Plugin plugin, String nombre, Class<?>... tipos) {
        for (Class<?> c = plugin.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(nombre, tipos);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // Sigue con la clase madre.
            }
        }
        throw new IllegalStateException("Falta el callback " + nombre);
    }

    private static void invocar(Plugin plugin, Method m, PluginCall call, Object... mas) {
        Object[] args = new Object[mas.length + 1];
        args[0] = call;
        System.arraycopy(mas, 0, args, 1, mas.length);
        try {
            m.invoke(plugin, args);
        } catch (InvocationTargetException e) {
            call.reject(String.valueOf(e.getCause().getMessage()));
        } catch (IllegalAccessException e) {
            call.reject(e.getMessage());
        }
    }
}
