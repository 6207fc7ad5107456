/*
 * Wraps one short action as a Kotlin suspend lambda that a coroutine launcher runs on a scope:
 * either advancing a replay player to its next clip or asking the editor to refresh its queue
 * summary. The launcher calls invoke with the scope and a continuation. invoke uses create to copy
 * target and kind into a fresh instance, and that copy's invokeSuspend switches on kind to do the
 * work. Both fields are final, so each instance stays bound to one target and one action.
 */
package app.replay;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * There are five variants, picked by kind. Kinds 0 to 3 all advance the replay player to its next
 * clip and differ only in kind. Completion uses 0, error uses 1 and surface-ready uses 3. Kind 4
 * and above refresh the editor's queue summary.
 */
public final class ReplayCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds a StreamReplayPlayer for kinds 0 to 3 and an EditorActivity for any other kind; it is
     * only cast, never checked, so a mismatched pair fails with ClassCastException when the body
     * runs.
     */
    public final Object target;
    public final int kind;

    @Override
    public final Object invokeSuspend(Object result) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (kind) {
            case 0:
                // throwOnFailure rethrows when the resume value is a failure, so playNextClip runs
                // only after a successful resume.
                ResultKt.throwOnFailure(result);
                ((StreamReplayPlayer) target).playNextClip();
                return unit;
            case 1:
                ResultKt.throwOnFailure(result);
                ((StreamReplayPlayer) target).playNextClip();
                return unit;
            case 2:
                ResultKt.throwOnFailure(result);
                ((StreamReplayPlayer) target).playNextClip();
                return unit;
            case 3:
                ResultKt.throwOnFailure(result);
                ((StreamReplayPlayer) target).playNextClip();
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                EditorActivity editorActivity = (EditorActivity) target;
                editorActivity.updateQueueSummary();
                return unit;
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value argument, which is the scope, is ignored in every branch because the body
        // needs only target.
        switch (this.kind) {
            case 0:
                return new ReplayCoroutine((StreamReplayPlayer) this.target, continuation, 0);
            case 1:
                return new ReplayCoroutine((StreamReplayPlayer) this.target, continuation, 1);
            case 2:
                return new ReplayCoroutine((StreamReplayPlayer) this.target, continuation, 2);
            case 3:
                return new ReplayCoroutine((StreamReplayPlayer) this.target, continuation, 3);
            default:
                // Any kind above 3 becomes 4 in the copy. For example, kind 7 yields a copy with
                // kind 4, which still takes the default branch.
                return new ReplayCoroutine((EditorActivity) this.target, continuation, 4);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.kind) {
            case 0:
                // The body never suspends and every branch yields Unit, so invoke runs it to the
                // end and returns Unit directly.
                ReplayCoroutine replayCoroutine = (ReplayCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                // The body runs on the fresh copy from create, not on this instance, so this
                // instance is left unchanged and can be invoked again.
                replayCoroutine.invokeSuspend(unit);
                return unit;
            case 1:
                ReplayCoroutine replayCoroutine2 = (ReplayCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit2 = Unit.INSTANCE;
                replayCoroutine2.invokeSuspend(unit2);
                return unit2;
            case 2:
                ReplayCoroutine replayCoroutine3 = (ReplayCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit3 = Unit.INSTANCE;
                replayCoroutine3.invokeSuspend(unit3);
                return unit3;
            case 3:
                ReplayCoroutine replayCoroutine4 = (ReplayCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit4 = Unit.INSTANCE;
                replayCoroutine4.invokeSuspend(unit4);
                return unit4;
            default:
                ReplayCoroutine replayCoroutine5 = (ReplayCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit5 = Unit.INSTANCE;
                replayCoroutine5.invokeSuspend(unit5);
                return unit5;
        }
    }

    /**
     * The 2 is the arity of invoke: scope and continuation.
     */
    public ReplayCoroutine(Object target, Continuation continuation, int kind) {
        // The continuation is stored as the completion that is resumed once the body returns.
        super(2, continuation);
        this.kind = kind;
        this.target = target;
    }
}
