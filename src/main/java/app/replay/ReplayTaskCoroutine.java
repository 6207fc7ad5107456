/*
 * Runs one of four short coroutine bodies, chosen by kind, that act on replay results. Kind 0
 * grabs the texture view's current frame at the player's width and height. Kind 1 stores a sponsor
 * bitmap and its timing on the scoreboard screen, and kind 2 reports where a recording was saved.
 * Kind 3, used for any other value, loads a video file or falls back to the replay queue. Each run
 * goes through create, which copies the fields into a new instance, and invoke then calls
 * invokeSuspend on that copy with Unit.
 */
package app.replay;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;

import app.ui.binding.StreamScreenBinding;

import com.lorrinia.scoreboard3.data.platform.HouseAd;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public final class ReplayTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the body: the first constructor fixes it at 0, and the second takes it from the
     * caller.
     */
    public final int kind;
    /**
     * The texture view for kind 0 and the scoreboard activity otherwise; both View and Activity
     * implement KeyEvent.Callback, so one field holds either.
     */
    public final KeyEvent.Callback host;
    /**
     * The companion object for each kind: the replay player (0), a HouseAd (1), the app-storage
     * File (2) or the fallback clip List (3).
     */
    public final Object extra;
    /**
     * The input for kinds 1 to 3 (a Bitmap, a saved location String or a File). For kind 0 it
     * holds the CoroutineScope that create assigns after construction, which is why the field is
     * not final.
     */
    public Object value;

    /**
     * Builds the kind 0 frame grab; value stays null here until create fills it with the scope.
     */
    public ReplayTaskCoroutine(TextureView textureView, StreamReplayPlayer replayPlayerViewModel, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.host = textureView;
        this.extra = replayPlayerViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // Captures the current frame of the texture view; null when capturing fails.
                ResultKt.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) this.value;
                TextureView textureView = (TextureView) this.host;
                StreamReplayPlayer replayPlayerViewModel = (StreamReplayPlayer) this.extra;
                Object frame;
                // Any Throwable from getBitmap is caught and wrapped as a Result failure, so a
                // capture error does not escape into the coroutine's scope.
                try {
                    frame = textureView.getBitmap(replayPlayerViewModel.width, replayPlayerViewModel.height);
                } catch (Throwable th) {
                    frame = ResultKt.createFailure(th);
                }
                Throwable error = frame instanceof Result.Failure ? ((Result.Failure) frame).exception : null;
                if (error != null) {
                    Log.e("StreamReplayPlayer", "getBitmap() threw", error);
                    return null;
                }
                return frame;
            case 1:
                ResultKt.throwOnFailure(result);
                Bitmap bitmap = (Bitmap) this.value;
                ScoreboardActivity scoreboardActivity = (ScoreboardActivity) this.host;
                // A null bitmap clears adSponsorPending. A non-null bitmap with the flag already
                // clear is ignored. Only a non-null bitmap with the flag set goes on to store
                // sponsor data.
                if (bitmap == null || !scoreboardActivity.adSponsorPending) {
                    if (bitmap == null) {
                        scoreboardActivity.adSponsorPending = false;
                    }
                } else {
                    StreamScreenBinding streamScreenBinding = scoreboardActivity.binding;
                    // Reading binding before it is assigned throws
                    // UninitializedPropertyAccessException naming binding.
                    if (streamScreenBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    } else if (streamScreenBinding.frameContainer.getVisibility() == View.VISIBLE) {
                        HouseAd houseAd = (HouseAd) this.extra;
                        scoreboardActivity.replayCreativeId = houseAd.getCreativeId();
                        // One clock reading feeds both the start time and the offset, so the two
                        // always agree.
                        long currentTimeMillis = System.currentTimeMillis();
                        scoreboardActivity.replaySponsorStartMs = currentTimeMillis;
                        // This stores the milliseconds elapsed since broadcastStartMs. For
                        // example, a start of 1000 and a now of 4500 give 3500.
                        scoreboardActivity.replaySponsorOffsetMs = currentTimeMillis - scoreboardActivity.broadcastStartMs;
                        // The bitmap reaches the state holder last, after the creative id and
                        // timing fields are set.
                        scoreboardActivity.getStateHolder().houseAdBitmap = bitmap;
                    }
                }
                return unit;
            case 2:
                ResultKt.throwOnFailure(result);
                String savedLocation = (String) this.value;
                ScoreboardActivity scoreboardActivity2 = (ScoreboardActivity) this.host;
                // A null location switches to the message that names the absolute path of the File
                // held in extra.
                if (savedLocation != null) {
                    String message = "Recording saved: ".concat(savedLocation);
                    scoreboardActivity2.showMessage(message);
                } else {
                    String message = "Recording saved only in app storage: " + ((File) this.extra).getAbsolutePath();
                    scoreboardActivity2.showMessage(message);
                }
                return unit;
            default:
                ResultKt.throwOnFailure(result);
                File file = (File) this.value;
                ScoreboardActivity scoreboardActivity3 = (ScoreboardActivity) this.host;
                // A non-null file is loaded directly. A null one falls back to starting the replay
                // queue with the List held in extra.
                if (file != null) {
                    ScoreboardActivity.loadVideoFile(scoreboardActivity3, file);
                } else {
                    List list = (List) this.extra;
                    scoreboardActivity3.startReplayQueue(list);
                }
                return unit;
        }
    }

    public ReplayTaskCoroutine(Object value, ScoreboardActivity scoreboardActivity, Object extra, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.value = value;
        this.host = scoreboardActivity;
        this.extra = extra;
    }

    /**
     * Makes the per-run copy that invokeSuspend executes on. For kind 0 the launching scope is
     * stored in value, while kinds 1 to 3 carry over their existing value and extra.
     */
    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        int kind = this.kind;
        Object extra = this.extra;
        KeyEvent.Callback host = this.host;
        switch (kind) {
            case 0:
                ReplayTaskCoroutine replayTaskCoroutine = new ReplayTaskCoroutine((TextureView) host, (StreamReplayPlayer) extra, continuation);
                replayTaskCoroutine.value = scope;
                return replayTaskCoroutine;
            case 1:
                return new ReplayTaskCoroutine((Bitmap) this.value, (ScoreboardActivity) host, (HouseAd) extra, continuation, 1);
            case 2:
                return new ReplayTaskCoroutine((String) this.value, (ScoreboardActivity) host, (File) extra, continuation, 2);
            default:
                return new ReplayTaskCoroutine((File) this.value, (ScoreboardActivity) host, (List) extra, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.kind) {
            case 0:
                return ((ReplayTaskCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                ReplayTaskCoroutine replayTaskCoroutine = (ReplayTaskCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                replayTaskCoroutine.invokeSuspend(unit);
                return unit;
            case 2:
                ReplayTaskCoroutine replayTaskCoroutine2 = (ReplayTaskCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit2 = Unit.INSTANCE;
                replayTaskCoroutine2.invokeSuspend(unit2);
                return unit2;
            default:
                ReplayTaskCoroutine replayTaskCoroutine3 = (ReplayTaskCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
                Unit unit3 = Unit.INSTANCE;
                replayTaskCoroutine3.invokeSuspend(unit3);
                return unit3;
        }
    }
}
