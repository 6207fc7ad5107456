/*
 * Routes an inbound action and its payload: a bound controller receives every action, while
 * without one only go_live acts, launching the scoreboard screen when an app context exists; all
 * other cases do nothing and return Unit.
 */
package ads.player;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import session.LiveSession;

/**
 * Handles an inbound action: forwards it to the bound controller, or, for a `go_live`
 * with no controller bound, starts [ScoreboardActivity] with `extra_auto_go_live = true`.
 */
public final class WakeHandler extends Lambda implements Function2 {
    public static final WakeHandler instance = new WakeHandler(2);

    @Override
    public final Object invoke(Object p0, Object p1) {
        Object launchResult;
        boolean resetScore;
        String action = (String) p0;
        JsonObject payload = (JsonObject) p1;
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(payload, "payload");
        CompanionController controller = LiveSession.controller;
        // Argument order differs here: dispatchAction takes the payload first, then the action.
        if (controller != null) {
            controller.dispatchAction(payload, action);
            return Unit.INSTANCE;
        }
        // With no controller, other actions are ignored; the match is exact and case-sensitive.
        if (action.equals("go_live")) {
            Context context = LiveSession.appContext;
            if (context != null) {
                // resetScore is false when the key is missing or JSON null; otherwise getAsBoolean
                // reads it, so {"resetScore":true} yields true.
                JsonElement resetElement = payload.get("resetScore");
                if (resetElement != null) {
                    if (resetElement.isJsonNull()) {
                        resetElement = null;
                    }
                    if (resetElement != null) {
                        resetScore = resetElement.getAsBoolean();
                    } else {
                        resetScore = false;
                    }
                } else {
                    resetScore = false;
                }
                Log.i("CompanionSession", "go_live wake with no bound screen — launching capture (resetScore=" + resetScore + ")");
                Intent launch = new Intent(context, ScoreboardActivity.class);
                // Starting an activity from a non-activity context requires NEW_TASK; without it
                // startActivity throws.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The screen receives the auto flag as true and the reset choice parsed above.
                launch.putExtra("extra_auto_go_live", true);
                launch.putExtra("extra_auto_go_live_reset", resetScore);
                // Launch errors are captured as a failure result instead of propagating, then only
                // logged as a warning, so the caller always gets Unit.
                try {
                    context.startActivity(launch);
                    launchResult = Unit.INSTANCE;
                } catch (Throwable error) {
                    launchResult = ResultKt.createFailure(error);
                }
                Throwable launchError = launchResult instanceof Result.Failure ? ((Result.Failure) launchResult).exception : null;
                if (launchError != null) {
                    Log.w("CompanionSession", "wake launch failed", launchError);
                }
            }
        }
        return Unit.INSTANCE;
    }

    public WakeHandler(int arity) {
        super(arity);
    }
}
