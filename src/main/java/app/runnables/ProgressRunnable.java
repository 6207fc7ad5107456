package app.runnables;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrinia.scoreboard3.editor.EditorActivity;

/**
 * Trim-mode tick of the editor (kind 16). Playback stops at OUT, so ▶ starts the selection again
 * from IN. Unless the user is dragging it, the playhead and the time text follow the player.
 * It re-posts itself until hideTrimPanel removes it.
 */
public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final EditorActivity activity;

    public ProgressRunnable(int kind, EditorActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        EditorActivity activity = this.activity;
        VideoView player = (VideoView) activity.binding.editorPlayer;
        long position = player.getCurrentPosition();
        Long outPoint = activity.outPoint;
        if (player.isPlaying() && outPoint != null && position >= outPoint.longValue()) {
            player.pause();
            activity.updatePlayPauseLabel();
        }
        if (!activity.userSeeking && activity.durationMs > 0) {
            ((SeekBar) activity.binding.trimPlayhead).setProgress((int) (position * 1000 / activity.durationMs));
            ((TextView) activity.binding.trimTimeText).setText(EditorActivity.formatTime(position) + " / " + EditorActivity.formatTime(activity.durationMs));
        }
        activity.handler.postDelayed(this, 100);
    }
}
