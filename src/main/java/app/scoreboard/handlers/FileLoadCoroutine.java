/*
 * A Kotlin suspend lambda that either loads one video file into a ScoreboardActivity or, when no
 * file is given, builds a clip list from a clip file with Utils.clipsOf and starts a replay queue
 * with it. create copies the captured fields into a fresh instance for each new continuation, and
 * invoke runs that copy's invokeSuspend directly. invokeSuspend has no suspension point, so a
 * single call does the whole job.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import util.Utils;

public final class FileLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final java.io.File $file;
    public final ScoreboardActivity $this_apply;
    public final java.io.File $clipFile;

    public FileLoadCoroutine(java.io.File file, ScoreboardActivity scoreboardActivity, java.io.File file2, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.$file = file;
        this.$this_apply = scoreboardActivity;
        this.$clipFile = file2;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FileLoadCoroutine(this.$file, this.$this_apply, this.$clipFile, continuation, this.mode);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FileLoadCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure passed in as the resume result is rethrown before any file work starts.
        ResultKt.throwOnFailure(result);
        java.io.File file = this.$file;

        // $file takes priority: when both files are set, $clipFile is ignored.
        if (file != null) {
            ScoreboardActivity.loadVideoFile(this.$this_apply, file);
        } else {
            List list = Utils.clipsOf(this.$clipFile);

            this.$this_apply.startReplayQueue(list);
        }

        return Unit.INSTANCE;
    }
}
