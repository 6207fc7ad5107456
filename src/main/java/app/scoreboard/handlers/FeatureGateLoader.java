package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.data.platform.FeatureGate;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

/**
 * Each call to a() loads the FeatureGate for the scoreboard activity again. Nothing is cached
 * here.
 */
public final class FeatureGateLoader extends h8.j_2 implements g8.a_2 {
    public final ScoreboardActivity activity;

    public FeatureGateLoader(ScoreboardActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object a() {
        ScoreboardActivity scoreboardActivity = this.activity;
        FeatureGate.Companion companion = FeatureGate.Companion;
        return companion.load(scoreboardActivity);
    }
}
