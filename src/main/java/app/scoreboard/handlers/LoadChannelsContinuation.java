/*
 * Continuation object that stores the value it is resumed with, then calls
 * MainActivity.loadChannels again, passing itself as the continuation along with its result and
 * labelState fields.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.MainActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadChannelsContinuation extends ContinuationImpl {
    public MainActivity activity;
    public final MainActivity activity2;
    public Object result;
    public int labelState;

    public LoadChannelsContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.activity2 = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR only sets bit 31 and leaves the lower bits of labelState as they were.
        this.labelState |= Integer.MIN_VALUE;
        return MainActivity.loadChannels(this.activity2, this);
    }
}
