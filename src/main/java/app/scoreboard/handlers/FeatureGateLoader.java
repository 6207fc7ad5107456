/*
 * Wraps FeatureGate.Companion.load for one ScoreboardActivity as a no-argument Kotlin function, so
 * the load runs only when invoke is called and its result is returned unchanged.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.data.platform.FeatureGate;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FeatureGateLoader extends Lambda implements Function0 {
    public final ScoreboardActivity activity;

    public FeatureGateLoader(ScoreboardActivity activity) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        ScoreboardActivity scoreboardActivity = this.activity;
        FeatureGate.Companion companion = FeatureGate.Companion;
        return companion.load(scoreboardActivity);
    }
}
