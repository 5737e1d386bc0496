/*
 * Stand-in for the media player library's "release timed out" listener event, under the short
 * name the app's build gave it.
 */
package G;

import S.L_2;
import S.P_2;
import Z.F_2;

public final class h implements F_2.Oyentes.Evento {

    /** tipo distingue los avisos en la biblioteca; aquí solo hay uno. */
    public h(int tipo) {
    }

    @Override
    public void invoke(P_2 oyente) {
        oyente.onPlayerError(new L_2("Player release timed out", null, 1003));
    }
}
