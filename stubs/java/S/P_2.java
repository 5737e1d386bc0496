/*
 * Stand-in for the media player library's Player.Listener, under the short name the app's build
 * gave it: every callback is empty unless a listener overrides it.
 */
package S;

import java.util.List;

/**
 * Every callback has an empty default body, as in the library's Player.Listener, but this stub
 * leaves out some of its callbacks, such as onDeviceInfoChanged and onAudioSessionIdChanged.
 */
public interface P_2 {
    default void onEvents(S_2 player, O_2 events) {
    }

    default void onAvailableCommandsChanged(N_2 availableCommands) {
    }

    default void onCues(U.c_2 cues) {
    }

    @Deprecated
    default void onCues(List list) {
    }

    default void onIsLoadingChanged(boolean isLoading) {
    }

    default void onIsPlayingChanged(boolean isPlaying) {
    }

    @Deprecated
    default void onLoadingChanged(boolean isLoading) {
    }

    default void onMediaItemTransition(C_2 mediaItem, int reason) {
    }

    default void onMediaMetadataChanged(F_2 mediaMetadata) {
    }

    default void onMetadata(I_2 metadata) {
    }

    default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    default void onPlaybackParametersChanged(M_2 playbackParameters) {
    }

    default void onPlaybackStateChanged(int playbackState) {
    }

    default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    default void onPlayerError(L_2 error) {
    }

    default void onPlayerErrorChanged(L_2 error) {
    }

    @Deprecated
    default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    default void onPositionDiscontinuity(Q_2 oldPosition, Q_2 newPosition, int reason) {
    }

    @Deprecated
    default void onPositionDiscontinuity(int reason) {
    }

    default void onRenderedFirstFrame() {
    }

    default void onRepeatModeChanged(int repeatMode) {
    }

    default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    default void onSurfaceSizeChanged(int width, int height) {
    }

    default void onTimelineChanged(X_2 timeline, int reason) {
    }

    default void onTrackSelectionParametersChanged(c0_2 parameters) {
    }

    default void onTracksChanged(e0_2 tracks) {
    }

    default void onVideoSizeChanged(h0_2 videoSize) {
    }

    default void onVolumeChanged(float volume) {
    }
}
