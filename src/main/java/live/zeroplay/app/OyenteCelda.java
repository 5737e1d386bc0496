/*
 * Keeps the label of one mosaic cell in step with that cell's own player. When the state callback
 * reports 3, it puts the cell title back. On an error, it writes the title plus a reason into the
 * same label. Errors that ReproductorActivity.isAuthError does not flag post a retry on the
 * activity's main-thread handler, which calls H and then g on the cell's player 5000 ms later.
 * Errors it does flag leave the cell as it is. ReproductorActivity.mosaico creates one instance
 * per cell, and every other callback here has an empty body.
 */
package live.zeroplay.app;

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

import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

/** Escucha una celda del mosaico: título, errores y reintentos. */
class OyenteCelda implements P_2 {

    /**
     * Held only to reach the activity's handler through ReproductorActivity.getHandler when a
     * retry has to be posted.
     */
    final ReproductorActivity activity;
    /**
     * Position of this cell in the mosaic and also the index into titulos, which may be shorter
     * than the URL list, so every lookup checks the size first.
     */
    final int indice;
    final List<String> titulos;
    final TextView etiqueta;
    final ExoPlayer reproductor;

    public OyenteCelda(ReproductorActivity activity, int indice, List<String> titulos, TextView etiqueta, ExoPlayer reproductor) {
        this.activity = activity;
        this.indice = indice;
        this.titulos = titulos;
        this.etiqueta = etiqueta;
        this.reproductor = reproductor;
    }

    @Override
    public void onPlaybackStateChanged(int estado) {
        // Only state 3 rewrites the label, and this also replaces any error text left by
        // onPlayerError once a retry succeeds.
        if (estado == 3) {
            etiqueta.setText(indice < titulos.size() ? titulos.get(indice) : "");
        }
    }

    @Override
    public void onPlayerError(L_2 e) {
        // El mosaico no tiene aviso grande: el error va a la etiqueta de la misma cámara y,
        // salvo error de usuario o contraseña, se reintenta cada 5 s.
        String base = indice < titulos.size()
                ? titulos.get(indice) + " · " : "";
        // With titulos holding "Patio" at this index, a 401 shows "Patio · usuario o contraseña
        // incorrectos". When the index is past the end of titulos, base is empty and only the
        // reason shows.
        if (ReproductorActivity.isAuthError(e)) {
            etiqueta.setText(base + "usuario o contraseña incorrectos");
        } else {
            etiqueta.setText(base + "sin señal, reintentando");
            // Each failure schedules exactly one retry, and a failed retry raises a new error that
            // schedules the next one, so a camera that keeps failing is tried every 5 s. Callbacks
            // still pending when the activity is destroyed are removed by onDestroy and never run.
            ReproductorActivity.getHandler(activity)
                    .postDelayed(() -> {
                        // Uses the reproductor captured at construction, which is the same player
                        // mosaico registered this listener on.
                        F_2 impl = (F_2) reproductor;
                        impl.H();
                        impl.g();
                    }, 5000);
        }
    }

    /**
     * The remaining callbacks do nothing; this listener reacts only to state changes and errors.
     */
    @Override
    public void onTracksChanged(e0_2 tracks) {
    }

    @Override
    public void onMediaMetadataChanged(S.F_2 mediaMetadata) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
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
    public void onEvents(S_2 player, O_2 events) {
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
    public void onMediaItemTransition(C_2 mediaItem, int reason) {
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
