/*
 * Runs when the editor's video is ready to play: it turns looping off on the MediaPlayer, starts
 * the video at once and refreshes the play/pause label, so loading a clip begins playback without
 * a further tap.
 */
package app.editor;

import android.media.MediaPlayer;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import databinding.ActivityEditorBinding;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final EditorActivity activity;

    public VideoPreparedListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        EditorActivity editorActivity = this.activity;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");
        // With looping off, a clip stops at its end instead of repeating.
        mediaPlayer.setLooping(false);
        ActivityEditorBinding binding = editorActivity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.videoView.start();
        editorActivity.updatePlayPauseLabel();
    }
}
