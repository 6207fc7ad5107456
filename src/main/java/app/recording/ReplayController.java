package app.recording;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import java.util.List;

/**
 * The screen's replays: the bookmarked plays, and replay mode, in which the rolling buffer stops
 * recording so that replays shown on the stream are not recorded again.
 */
public final class ReplayController {
    public final ScoreboardActivity activity;

    public ReplayController(ScoreboardActivity activity) {
        this.activity = activity;
    }

    public final List<Bookmark> getReplays() {
        return activity.getScoreTracker().listBookmarks();
    }

    public final void show() {
        activity.getReplayManager().suspendForReplay();
    }
}
