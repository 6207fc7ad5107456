package app.recording;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

/**
 * What ServiceFactory kind 7 builds for the screen. The replays themselves (getReplays, suspendForReplay) are
 * on ReplayBufferManager, which the handlers reach through getReplayManager().
 */
public final class ReplayController {
    public final ScoreboardActivity activity;

    public ReplayController(ScoreboardActivity activity) {
        this.activity = activity;
    }
}
