package app.tasks2;

import android.media.MediaPlayer;
import android.util.Log;

import androidx.lifecycle.s_2;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import p8.g0_2;
import p8.x_2;

import u8.n_2;

/**
 * kind 0 targets the replay player, and any other kind targets the editor.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final Object target;
    public final int kind;

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ReplayPlayerViewModel replayPlayerViewModel = (ReplayPlayerViewModel) target;
                Log.e("StreamReplayPlayer", "MediaPlayer error what=" + what + " extra=" + extra + " — skipping clip");
                s_2 scope = replayPlayerViewModel.scope;
                w8.f_2 dispatcher = g0_2.a;
                // ReplayCoroutine kind 1 also just advances to the next clip.
                x_2.o(scope, n_2.a, new ReplayCoroutine(replayPlayerViewModel, null, 1), 2);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener. The failed clip is skipped once, not twice.
                return true;
            default:
                EditorActivity editorActivity = (EditorActivity) target;
                int filterIndex = EditorActivity.DEFAULT_FILTER_INDEX;
                h8.i.e(editorActivity, "this$0");
                editorActivity.playNextClip();
                return true;
        }
    }

    public PlayerErrorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
