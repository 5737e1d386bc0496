/*
 * Drives the overlay of the full-screen player that ReproductorActivity.uno creates. The title
 * TextView follows the player's current item index. The central aviso view is hidden whenever a
 * new item starts or the player reaches state 3. Errors go through
 * ReproductorActivity.reportError, which writes the aviso text and returns whether it was a
 * credentials failure. Only in camera mode, and only when that result is false, is a retry posted
 * on the activity handler for 5000 ms later. The player is read through the static accessor each
 * time rather than stored, so after onDestroy it is seen as null.
 */
package live.zeroplay.app;

import B0.e_2;

import S.C_2;
import S.I_2;
import S.L_2;
import S.M_2;
import S.N_2;
import S.O_2;
import S.P_2;
import S.Q_2;
import S.S_2;
import S.X_2;
import S.c0_2;
import S.e0_2;
import S.h0_2;

import Z.F_2;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/** Escucha el reproductor principal: título del ítem en curso, aviso de error y reintentos
 * en cámaras. */
class OyentePrincipal implements P_2 {

    /**
     * Held only to reach the activity's principal, aviso, handler and camera flag through its
     * static accessors.
     */
    final ReproductorActivity activity;
    final TextView titulo;
    /**
     * The same list uno received; it can be shorter than the playlist, hence the size checks
     * before every lookup.
     */
    final List<String> titulos;

    public OyentePrincipal(ReproductorActivity activity, TextView titulo, List<String> titulos) {
        this.activity = activity;
        this.titulo = titulo;
        this.titulos = titulos;
    }

    @Override
    public void onMediaItemTransition(C_2 m, int reason) {
        // Al cambiar de ítem, el título se actualiza.
        int i = ((F_2) ReproductorActivity.getPrincipal(activity)).r();
        // The index from the principal player picks the title. With titles A and B and a move to
        // index 2, the label becomes empty instead of throwing.
        titulo.setText(i < titulos.size() ? titulos.get(i) : "");
        ReproductorActivity.getAviso(activity).setVisibility(View.GONE); // el aviso de error se va
    }

    @Override
    public void onPlaybackStateChanged(int estado) {
        if (estado == 3) {
            // Listo para reproducir: se oculta el aviso.
            ReproductorActivity.getAviso(activity).setVisibility(View.GONE);
        }

    }

    @Override
    public void onPlayerError(L_2 e) {
        // Muestra el aviso; en cámaras reintenta cada 5 s salvo error de usuario o contraseña.
        boolean porContrasena = ReproductorActivity.reportError(activity, e);
        // Films never retry because camaras is false, so their aviso stays until the next item
        // starts or the player reaches state 3. A credentials message makes porContrasena true,
        // which also stops the camera retry.
        if (ReproductorActivity.isCamaras(activity) && !porContrasena) {
            ReproductorActivity.getHandler(activity)
                    .postDelayed(() -> {
                        // onDestroy sets principal to null, and the player is looked up again here
                        // instead of being captured. A retry that still runs after teardown
                        // therefore touches nothing.
                        if (ReproductorActivity.getPrincipal(activity) != null) {
                            ((F_2) ReproductorActivity.getPrincipal(activity)).H();
                            ((e_2) ReproductorActivity.getPrincipal(activity)).g();
                        }
                    }, 5000);
        }
    }

    /**
     * Every other callback has an empty body.
     */
    @Override
    public void onEvents(S_2 player, O_2 events) {
    }

    @Override
    public void onAvailableCommandsChanged(N_2 availableCommands) {
    }

    @Override
    public void onCues(U.c_2 cues) {
    }

    @Override
    @Deprecated
    public void onCues(List list) {
    }

    public void onDeviceInfoChanged(S.i_2 deviceInfo) {
    }

    public void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
    }

    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
    }

    @Override
    public void onMediaMetadataChanged(S.F_2 mediaMetadata) {
    }

    @Override
    public void onMetadata(I_2 metadata) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(M_2 playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onPlayerErrorChanged(L_2 error) {
    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    public void onPlaylistMetadataChanged(S.F_2 mediaMetadata) {
    }

    @Override
    public void onPositionDiscontinuity(Q_2 oldPosition, Q_2 newPosition, int reason) {
    }

    @Override
    @Deprecated
    public void onPositionDiscontinuity(int oldPosition) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
    }

    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onTimelineChanged(X_2 timeline, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(c0_2 parameters) {
    }

    @Override
    public void onTracksChanged(e0_2 tracks) {
    }

    @Override
    public void onVideoSizeChanged(h0_2 videoSize) {
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    public void onAudioAttributesChanged(S.c_2 audioAttributes) {
    }

    public void onAudioSessionIdChanged(int audioSessionId) {
    }


}
