/*
 * Sets the left and right volume to zero as soon as the player is prepared, so playback starts
 * silent.
 */
package app.scoreboard.handlers;

import android.media.MediaPlayer;

public final class MuteOnPreparedListener implements MediaPlayer.OnPreparedListener {
    public MuteOnPreparedListener() {
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setVolume(0.0f, 0.0f);
    }
}
