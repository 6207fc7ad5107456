/*
 * Routes a MediaPlayer completion event to one of three owners, picked by the kind given at
 * construction. Kind 0 launches ReplayCoroutine variant 0 on the main dispatcher in the replay
 * player's scope. Kind 1 asks the scoreboard screen for its next clip, and any other kind asks the
 * editor screen. The target is cast without a check, so it must match the kind.
 */
package app.replay;

import android.media.MediaPlayer;

import androidx.lifecycle.LifecycleCoroutineScope;

import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object target;
    public final int kind;

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                StreamReplayPlayer replayPlayerViewModel = (StreamReplayPlayer) target;
                LifecycleCoroutineScope scope = replayPlayerViewModel.scope;
                // The work after a clip ends runs in a coroutine in the player's scope rather than
                // inline in the callback, and variant 0 selects the ReplayCoroutine body used for
                // it.
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ReplayCoroutine(replayPlayerViewModel, null, 0));
                return;
            case 1:
                ScoreboardActivity scoreboardActivity = (ScoreboardActivity) target;
                Intrinsics.checkNotNullParameter(scoreboardActivity, "this$0");
                scoreboardActivity.playNextClip();
                return;
            default:
                EditorActivity editorActivity = (EditorActivity) target;
                Intrinsics.checkNotNullParameter(editorActivity, "this$0");
                editorActivity.playNextClip();
                return;
        }
    }

    public PlayerCompletionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
