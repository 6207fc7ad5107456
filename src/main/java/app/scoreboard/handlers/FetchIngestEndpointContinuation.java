/*
 * Holds the resume state for MainActivity.fetchIngestEndpoint. When resumed, it stores the
 * incoming result, sets the top bit of label, and calls fetchIngestEndpoint again with itself so
 * the method can continue from its stored state.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchIngestEndpointContinuation extends ContinuationImpl {

    public MainActivity owner;
    public Object result;
    public int label;
    public final MainActivity activity;

    public FetchIngestEndpointContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        return MainActivity.fetchIngestEndpoint(this.activity, this);
    }
}
