/*
 * Drives seeking from the editor's progress bar. Starting a drag sets userSeeking and pauses
 * playback. Each move by the user converts the bar position to milliseconds, seeks the video and
 * rewrites the time label as position / duration. Releasing the bar clears userSeeking.
 */
package app.editor;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import databinding.ActivityEditorBinding;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final EditorActivity activity;

    public SeekBarListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "sb");
        // Changes not made by the user, such as progress set in code, neither seek nor touch the
        // label.
        if (fromUser) {
            EditorActivity editorActivity = this.activity;
            // progress goes through the same fractionToMs as the trim slider, then is cut to int
            // for seekTo.
            long positionMs = editorActivity.fractionToMs(progress);
            ActivityEditorBinding binding = editorActivity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.videoView.seekTo((int) positionMs);
            ActivityEditorBinding timeBinding = editorActivity.binding;
            if (timeBinding != null) {
                ((TextView) timeBinding.timeText).setText(EditorActivity.formatTime(positionMs) + " / " + EditorActivity.formatTime(editorActivity.durationMs));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "sb");
        EditorActivity editorActivity = this.activity;
        // userSeeking stays true until onStopTrackingTouch, so the rest of the activity can tell a
        // drag is under way.
        editorActivity.userSeeking = true;
        ActivityEditorBinding binding = editorActivity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        } else if (binding.videoView.isPlaying()) {
            ActivityEditorBinding pauseBinding = editorActivity.binding;
            if (pauseBinding != null) {
                ((VideoView) pauseBinding.videoView).pause();
                editorActivity.updatePlayPauseLabel();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "sb");
        this.activity.userSeeking = false;
    }
}
