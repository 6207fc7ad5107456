/*
 * Handles MediaPlayer errors for two owners chosen by kind. Kind 0 logs the what and extra codes
 * and then launches ReplayCoroutine variant 1 in the replay player's scope. Any other kind moves
 * the editor screen to its next clip. Both branches return true, which tells MediaPlayer the error
 * was handled, so the completion listener is not fired for it as well.
 */
package app.replay;

import android.media.MediaPlayer;
import android.util.Log;

import androidx.lifecycle.LifecycleCoroutineScope;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final Object target;
    public final int kind;

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                StreamReplayPlayer replayPlayerViewModel = (StreamReplayPlayer) target;
                Log.e("StreamReplayPlayer", "MediaPlayer error what=" + what + " extra=" + extra + " — skipping clip");
                LifecycleCoroutineScope scope = replayPlayerViewModel.scope;
                // Variant 1 is passed here, where PlayerCompletionListener passes variant 0 for a
                // clip that ends normally.
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ReplayCoroutine(replayPlayerViewModel, null, 1));
                return true;
            default:
                EditorActivity editorActivity = (EditorActivity) target;
                Intrinsics.checkNotNullParameter(editorActivity, "this$0");
                editorActivity.playNextClip();
                return true;
        }
    }

    public PlayerErrorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
