/*
 * Stand-in for the media player library's "volume changed" listener event, under the short name
 * the app's build gave it.
 */
package Z;

import S.P_2;

public final class w_2 implements F_2.Oyentes.Evento {

    private final float volumen;

    public w_2(float volumen) {
        this.volumen = volumen;
    }

    @Override
    public void invoke(P_2 oyente) {
        oyente.onVolumeChanged(volumen);
    }
}
