/*
 * Stand-in for Capacitor's JSObject: a JSON object for the page whose put and getString need no try.
 */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, long value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            // Solo pasa con claves nulas o números no finitos; la clave queda sin valor.
        }
        return this;
    }

    /** El texto de la clave, o null si falta o no es texto. */
    @Override
    public String getString(String key) {
        Object v = opt(key);
        return v instanceof String ? (String) v : null;
    }
}
