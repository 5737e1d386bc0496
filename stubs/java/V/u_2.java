/*
 * Stand-in for the media player library's HandlerWrapper, under the short name the app's build
 * gave it.
 */
package V;

import android.os.Handler;

public final class u_2 {
    public final Handler a;

    public u_2(Handler a) {
        this.a = a;
    }

    public boolean c(Runnable tarea) {
        return a.post(tarea);
    }
}
