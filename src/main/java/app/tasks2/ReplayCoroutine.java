package app.tasks2;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import g8.p;

import p8.t_2;

import coroutines.c_2;

/**
 * There are five variants, picked by kind. Kinds 0 to 3 all advance the replay player to its next
 * clip and differ only in kind. Completion uses 0, error uses 1 and surface-ready uses 3. Kind 4
 * and above refresh the editor's queue summary.
 */
public final class ReplayCoroutine extends x7.i implements p {
    public final Object target;
    public final int kind;

    @Override
    public final Object invokeSuspend(Object result) {
        w7.a_2 suspended = w7.a_2.COROUTINE_SUSPENDED;
        int kind = this.kind;
        s7.i unit = s7.i.a;
        Object target = this.target;
        switch (kind) {
            case 0:
                g7.a_2.f0(result);
                ((ReplayPlayerViewModel) target).playNextClip();
                return unit;
            case 1:
                g7.a_2.f0(result);
                ((ReplayPlayerViewModel) target).playNextClip();
                return unit;
            case 2:
                g7.a_2.f0(result);
                ((ReplayPlayerViewModel) target).playNextClip();
                return unit;
            case 3:
                g7.a_2.f0(result);
                ((ReplayPlayerViewModel) target).playNextClip();
                return unit;
            default:
                g7.a_2.f0(result);
                EditorActivity editorActivity = (EditorActivity) target;
                int filterIndex = EditorActivity.DEFAULT_FILTER_INDEX;
                editorActivity.updateQueueSummary();
                return unit;
        }
    }

    @Override
    public final c_2 create(Object value, c_2 continuation) {
        switch (this.kind) {
            case 0:
                return new ReplayCoroutine((ReplayPlayerViewModel) this.target, continuation, 0);
            case 1:
                return new ReplayCoroutine((ReplayPlayerViewModel) this.target, continuation, 1);
            case 2:
                return new ReplayCoroutine((ReplayPlayerViewModel) this.target, continuation, 2);
            case 3:
                return new ReplayCoroutine((ReplayPlayerViewModel) this.target, continuation, 3);
            default:
                return new ReplayCoroutine((EditorActivity) this.target, continuation, 4);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.kind) {
            case 0:
                // The body never suspends and every branch yields Unit, so invoke runs it to the
                // end and returns Unit directly.
                ReplayCoroutine replayCoroutine = (ReplayCoroutine) create((t_2) scope, (c_2) continuation);
                s7.i unit = s7.i.a;
                replayCoroutine.invokeSuspend(unit);
                return unit;
            case 1:
                ReplayCoroutine replayCoroutine2 = (ReplayCoroutine) create((t_2) scope, (c_2) continuation);
                s7.i unit2 = s7.i.a;
                replayCoroutine2.invokeSuspend(unit2);
                return unit2;
            case 2:
                ReplayCoroutine replayCoroutine3 = (ReplayCoroutine) create((t_2) scope, (c_2) continuation);
                s7.i unit3 = s7.i.a;
                replayCoroutine3.invokeSuspend(unit3);
                return unit3;
            case 3:
                ReplayCoroutine replayCoroutine4 = (ReplayCoroutine) create((t_2) scope, (c_2) continuation);
                s7.i unit4 = s7.i.a;
                replayCoroutine4.invokeSuspend(unit4);
                return unit4;
            default:
                ReplayCoroutine replayCoroutine5 = (ReplayCoroutine) create((t_2) scope, (c_2) continuation);
                s7.i unit5 = s7.i.a;
                replayCoroutine5.invokeSuspend(unit5);
                return unit5;
        }
    }

    /**
     * The 2 is the arity of invoke: scope and continuation.
     */
    public ReplayCoroutine(Object target, c_2 continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
    }
}
