package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import app.clips.ClipScanner;

import java.util.List;

/**
 * Loads media into the scoreboard screen. A non-null $file is opened as a single video and
 * $clipFile is then ignored.
 */
public final class FileLoadCoroutine extends x7.i implements g8.p {
    public final int mode;
    public final java.io.File $file;
    public final ScoreboardActivity $this_apply;
    public final java.io.File $clipFile;

    public FileLoadCoroutine(java.io.File file, ScoreboardActivity scoreboardActivity, java.io.File file2, v7.c_2 continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.$file = file;
        this.$this_apply = scoreboardActivity;
        this.$clipFile = file2;
    }

    @Override
    public final v7.c_2 create(Object value, v7.c_2 continuation) {
        // A new instance carries over every captured field, mode included, so no input is lost
        // between instances.
        return new FileLoadCoroutine(this.$file, this.$this_apply, this.$clipFile, continuation, this.mode);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FileLoadCoroutine) create((p8.t_2) scope, (v7.c_2) continuation)).invokeSuspend(s7.i.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        g7.a_2.f0(result);
        java.io.File file = this.$file;

        if (file != null) {
            ScoreboardActivity.loadVideoFile(this.$this_apply, file);
        } else {
            // With no single file, the clips listed from $clipFile are handed to startReplayQueue.
            List list = ClipScanner.listClips(this.$clipFile);

            boolean enabled = ScoreboardActivity.backPressEnabled;
            this.$this_apply.startReplayQueue(list);
        }

        return s7.i.a;
    }
}
