/*
 * Stand-in for Capacitor's PluginCall: the options the page sent with a call, and where its answer
 * goes. A call kept alive (an event listener) may be resolved many times.
 */
package com.getcapacitor;

import org.json.JSONArray;

public class PluginCall {

    /** El lado de la página: recibe lo que el plugin resuelve o rechaza. */
    public interface Respuesta {
        void resuelta(JSObject datos);

        void rechazada(String mensaje, String codigo);
    }

    private final JSObject datos;
    private final Respuesta respuesta;

    public PluginCall(JSObject datos, Respuesta respuesta) {
        this.datos = datos;
        this.respuesta = respuesta;
    }

    public String getString(String nombre) {
        return getString(nombre, null);
    }

    public String getString(String nombre, String porDefecto) {
        Object v = datos.opt(nombre);
        return v instanceof String ? (String) v : porDefecto;
    }

    public Integer getInt(String nombre, Integer porDefecto) {
        Object v = datos.opt(nombre);
        return v instanceof Integer ? (Integer) v : porDefecto;
    }

    public Double getDouble(String nombre, Double porDefecto) {
        Object v = datos.opt(nombre);
        return v instanceof Number ? ((Number) v).doubleValue() : porDefecto;
    }

    public Boolean getBoolean(String nombre, Boolean porDefecto) {
        Object v = datos.opt(nombre);
        return v instanceof Boolean ? (Boolean) v : porDefecto;
    }

    public JSArray getArray(String nombre) {
        Object v = datos.opt(nombre);
        if (!(v instanceof JSONArray)) return null;
        JSArray copia = new JSArray();
        for (int i = 0; i < ((JSONArray) v).length(); i++) copia.put(((JSONArray) v).opt(i));
        return copia;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject datos) {
        respuesta.resuelta(datos);
    }

    public void reject(String mensaje) {
        reject(mensaje, null);
    }

    public void reject(String mensaje, String codigo) {
        respuesta.rechazada(mensaje, codigo);
    }
}
