package app.tasks2;

import android.media.MediaPlayer;
import android.view.TextureView;

import h8.p;

import p8.d1_2;
import p8.x_2;

/**
 * Starts each clip once MediaPlayer is prepared, and replaces the player's frame job so that
 * frames are tied to the clip now playing.
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ReplayPlayerViewModel replayPlayer;
    public final TextureView textureView;

    public PlayerPreparedListener(TextureView textureView, ReplayPlayerViewModel replayPlayerViewModel) {
        this.replayPlayer = replayPlayerViewModel;
        this.textureView = textureView;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        TextureView textureView = this.textureView;
        h8.i.e(textureView, "$tv");
        mediaPlayer.start();
        ReplayPlayerViewModel replayPlayerViewModel = this.replayPlayer;
        // Cancel the previous frame job before starting one for the new clip.
        d1_2 job = replayPlayerViewModel.frameJob;
        if (job != null) {
            job.d(null);
        }
        p frameRef = new p();
        // Storing the job in frameJob lets the next onPrepared cancel it, so only one frame job
        // per player stays active.
        replayPlayerViewModel.frameJob = x_2.o(replayPlayerViewModel.scope, null, new ScoreboardCoroutine(frameRef, replayPlayerViewModel, textureView, null, 0), 3);
    }
}
