/*
 * Reacts to a replay playback error. It logs the error and stops the replay, then either plays the
 * full clips the replay was built from or clears the replay state.
 */
package app.scoreboard.handlers;

import android.media.MediaPlayer;
import android.util.Log;

import app.replay.StreamReplayPlayer;
import app.ui.binding.StreamScreenBinding;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class ReplayErrorListener implements MediaPlayer.OnErrorListener {
    public final ScoreboardActivity activity;
    public final File file;

    public ReplayErrorListener(ScoreboardActivity scoreboardActivity, File file) {
        this.file = file;
        this.activity = scoreboardActivity;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        File file = this.file;
        ScoreboardActivity scoreboardActivity = this.activity;
        Log.e("ScoreboardActivity", new StringBuilder("Replay playback error what=").append(i).append(" extra=").append(i2).append(" file=").append(file.getName()).toString());
        List<File> list = scoreboardActivity.clipList;
        // The clip list is taken and the field cleared before playback stops. The taken list
        // decides which fallback runs.
        scoreboardActivity.clipList = null;
        StreamReplayPlayer replayPlayerViewModel = scoreboardActivity.getStateHolder();
        replayPlayerViewModel.playing.set(false);
        replayPlayerViewModel.reset();
        StreamScreenBinding streamScreenBinding = scoreboardActivity.binding;
        if (streamScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            streamScreenBinding = null;
        }
        streamScreenBinding.videoView.stopPlayback();
        // When clips were saved, the full clips are queued in place of the failed replay. When
        // none were, the replay state is cleared.
        if (list != null && !list.isEmpty()) {
            scoreboardActivity.showMessage("Replay format issue — playing full clip");
            scoreboardActivity.startReplayQueue(list);
            return true;
        }
        scoreboardActivity.showMessage("Couldn't play replay");
        scoreboardActivity.clearReplayState();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
