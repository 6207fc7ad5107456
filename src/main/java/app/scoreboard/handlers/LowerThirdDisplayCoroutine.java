/*
 * Shows a house ad as the lower-third overlay on a ScoreboardActivity and records the ad break on
 * the activity. Running it logs an impression and stamps the creative id, the break start and the
 * break's offset within the broadcast. It then increments currentRally, sets the bitmap on the
 * scoreboard view and schedules the debounce. Finally it replaces any pending lowerThirdTask on
 * the activity's main handler with a new ScoreboardUiTask, delayed by the trigger's set-break-card
 * time. The body runs from start to finish with no suspension point.
 */
package app.scoreboard.handlers;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lorrinia.scoreboard3.data.platform.HouseAd;
import com.lorrinia.scoreboard3.data.platform.LowerThirdTrigger;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class LowerThirdDisplayCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap $bitmap;
    public final HouseAd $houseAd;
    public final LowerThirdTrigger $lowerThirdTrigger;
    public final ScoreboardActivity this$0;

    public LowerThirdDisplayCoroutine(ScoreboardActivity scoreboardActivity, HouseAd houseAd, Bitmap bitmap, LowerThirdTrigger lowerThirdTrigger, Continuation continuation) {
        super(2, continuation);
        this.this$0 = scoreboardActivity;
        this.$houseAd = houseAd;
        this.$bitmap = bitmap;
        this.$lowerThirdTrigger = lowerThirdTrigger;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // Copies the four captured values into a new instance bound to the given continuation; the
        // obj argument is not stored.
        return new LowerThirdDisplayCoroutine(this.this$0, this.$houseAd, this.$bitmap, this.$lowerThirdTrigger, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        ((LowerThirdDisplayCoroutine) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Handler handler;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the coroutine is resumed with a failure result, so none of the activity's
        // state is touched in that case.
        ResultKt.throwOnFailure(obj);
        handler = this.this$0.mainHandler;
        this.this$0.recordAdImpression();
        this.this$0.adCreativeId = this.$houseAd.getCreativeId();
        this.this$0.adBreakStartMs = System.currentTimeMillis();
        // The break position is measured from broadcastStartMs. For example, a broadcast start
        // of 1000 and a break start of 4500 give a position of 3500 ms.
        this.this$0.adBreakPositionMs = this.this$0.adBreakStartMs - this.this$0.broadcastStartMs;
        this.this$0.currentRally++;
        // lastLowerThirdAtMs reuses the same clock reading as adBreakStartMs, so both record one
        // instant.
        this.this$0.lastLowerThirdAtMs = this.this$0.adBreakStartMs;
        this.this$0.getScoreboardView().setLowerThird(this.$bitmap);
        this.this$0.scheduleDebounce();
        ScoreboardUiTask scoreboardUiTask = this.this$0.lowerThirdTask;
        // Removing the earlier task first means a second display does not leave the previous
        // delayed task queued alongside the new one.
        if (scoreboardUiTask != null) {
            handler.removeCallbacks(scoreboardUiTask);
        }
        this.this$0.lowerThirdTask = new ScoreboardUiTask(this.this$0, 17);
        // The delay comes from the trigger, so the new task fires getSetBreakCardMs milliseconds
        // after this display.
        handler.postDelayed(this.this$0.lowerThirdTask, this.$lowerThirdTrigger.getSetBreakCardMs());
        return Unit.INSTANCE;
    }
}
