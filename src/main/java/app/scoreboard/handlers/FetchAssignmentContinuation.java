/*
 * Continuation object that stores the value it is resumed with, then calls
 * ScoreboardActivity.fetchAssignment again, passing itself as the continuation along with its
 * result and labelState fields.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchAssignmentContinuation extends ContinuationImpl {
    public ScoreboardActivity activity;
    public final ScoreboardActivity activity2;
    public Object result;
    public int labelState;

    public FetchAssignmentContinuation(ScoreboardActivity scoreboardActivity, ContinuationImpl continuation) {
        super(continuation);
        this.activity2 = scoreboardActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR only sets bit 31 and leaves the lower bits of labelState as they were.
        this.labelState |= Integer.MIN_VALUE;
        return ScoreboardActivity.fetchAssignment(this.activity2, this);
    }
}
