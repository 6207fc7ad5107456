/*
 * Starts playback once a clip is prepared and replaces the replay player's per-clip frame job. Any
 * job still held in the shared frameJob field is cancelled. A new ScoreboardCoroutine is then
 * launched in the player's scope and stored back into that field, so an earlier clip's job does
 * not keep running beside the new one.
 */
package app.replay;

import android.media.MediaPlayer;
import android.view.TextureView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final StreamReplayPlayer replayPlayer;
    public final TextureView textureView;

    public PlayerPreparedListener(TextureView textureView, StreamReplayPlayer replayPlayerViewModel) {
        this.replayPlayer = replayPlayerViewModel;
        this.textureView = textureView;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        TextureView textureView = this.textureView;
        Intrinsics.checkNotNullParameter(textureView, "$tv");
        // Playback starts before the frame job is launched, so the job begins with the clip
        // already playing.
        mediaPlayer.start();
        StreamReplayPlayer replayPlayerViewModel = this.replayPlayer;
        // Cancel the previous frame job before starting one for the new clip.
        Job job = replayPlayerViewModel.frameJob;
        if (job != null) {
            job.cancel(null);
        }
        // A new IntRef starting at 0 is made for each prepared clip and shared by reference with
        // the coroutine, so its count does not carry over from the earlier clip.
        Ref.IntRef frameRef = new Ref.IntRef();
        replayPlayerViewModel.frameJob = BuildersKt.launch(replayPlayerViewModel.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ScoreboardCoroutine(0, null, frameRef, replayPlayerViewModel, textureView).run(scope, continuation));
    }
}
