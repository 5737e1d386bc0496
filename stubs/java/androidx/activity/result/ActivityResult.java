/*
 * Stand-in for androidx.activity's ActivityResult: the result code and data another activity
 * returned.
 */
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {

    private final int codigo;
    private final Intent datos;

    public ActivityResult(int resultCode, Intent data) {
        this.codigo = resultCode;
        this.datos = data;
    }

    public int getResultCode() {
        return codigo;
    }

    public Intent getData() {
        return datos;
    }
}
