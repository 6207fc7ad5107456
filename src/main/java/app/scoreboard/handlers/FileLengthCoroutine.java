/*
 * Coroutine body that runs one of two AppUtils clip counts over a file and returns the count boxed
 * as an Integer. Each invoke builds a new instance through create, stores the scope in it and runs
 * the body straight through with no suspension. In both variants an exception from the counting
 * call is caught instead of being thrown on.
 */
package app.scoreboard.handlers;

import app.util.AppUtils;
import java.io.File;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Counts clips for a file: variant 0 falls back to 0 when counting fails,
// variant 1 hands back the wrapped result.
public final class FileLengthCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Variant 0 counts unmarked clips, and any other value counts deleted clips.
     */
    public final int variant;
    public final File file;
    public Object coroutineScope;

    public FileLengthCoroutine(File file, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.file = file;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                FileLengthCoroutine fileLengthCoroutine = new FileLengthCoroutine(this.file, continuation, 0);
                // The scope is stored in the new instance, not in this one, so only the copy that
                // invoke runs has it set.
                fileLengthCoroutine.coroutineScope = obj;
                return fileLengthCoroutine;
            default:
                FileLengthCoroutine fileLengthCoroutine2 = new FileLengthCoroutine(this.file, continuation, 1);
                fileLengthCoroutine2.coroutineScope = obj;
                return fileLengthCoroutine2;
        }
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.variant) {
            case 0:
                return ((FileLengthCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FileLengthCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object countUnmarkedClips;
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                AppUtils.throwOnFailure(obj);
                CoroutineScope coroutineScope = (CoroutineScope) this.coroutineScope;
                try {
                    countUnmarkedClips = Integer.valueOf(AppUtils.countUnmarkedClips(this.file));
                } catch (Throwable th) {
                    countUnmarkedClips = AppUtils.createFailure(th);
                }
                // A failed count becomes 0. A count of 7 returns Integer 7, while a thrown
                // exception is turned into a failure value by createFailure and then replaced by 0
                // here. Callers cannot tell an error from a real zero count.
                Integer num = new Integer(0);
                return countUnmarkedClips instanceof Result.Failure ? num : countUnmarkedClips;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                AppUtils.throwOnFailure(obj);
                CoroutineScope coroutineScope2 = (CoroutineScope) this.coroutineScope;
                File file = this.file;
                try {
                    // The resume value in obj is overwritten with either the count or the failure
                    // value from createFailure. Callers must check the result's type before
                    // treating it as an Integer.
                    int countDeletedClips = AppUtils.countDeletedClips(file);
                    obj = Integer.valueOf(countDeletedClips);
                } catch (Throwable th2) {
                    obj = AppUtils.createFailure(th2);
                }
                return obj;
        }
    }
}
