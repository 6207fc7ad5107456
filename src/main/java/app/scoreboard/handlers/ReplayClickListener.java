/*
 * Handles a click on a bookmark entry in the replay list. Variant 0 loads the bookmark's clips as
 * the current replay and starts an export job on the IO dispatcher. Any other variant starts a
 * background job for the bookmark. Both jobs run in the activity's lifecycle scope.
 */
package app.scoreboard.handlers;

import android.view.View;
import androidx.lifecycle.LifecycleOwnerKt;
import app.recording.Bookmark;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.io.File;
import java.util.List;

public final class ReplayClickListener implements View.OnClickListener {
    public final int variant;
    public final ScoreboardActivity activity;
    public final Bookmark bookmark;

    public ReplayClickListener(ScoreboardActivity scoreboardActivity, Bookmark bookmark, int i) {
        this.variant = i;
        this.activity = scoreboardActivity;
        this.bookmark = bookmark;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.variant;
        ScoreboardActivity scoreboardActivity2 = this.activity;
        Bookmark bookmark2 = this.bookmark;
        switch (i) {
            case 0:
                List list = bookmark2.clips;
                // With no clips, nothing is selected or launched and only the message is shown.
                if (list.isEmpty()) {
                    scoreboardActivity2.showMessage("Replay clips missing");
                    break;
                } else {
                    // The lookback is read once, so the message and the export job get the same
                    // number. For example, 15 gives "Preparing 15s replay…".
                    int i2 = scoreboardActivity2.lookbackSeconds;
                    // clipList is set before the job starts, so the activity already holds these
                    // clips while the job runs.
                    scoreboardActivity2.clipList = list;
                    // The bookmark's play is the replay on screen, which ★ KEEP keeps.
                    scoreboardActivity2.getReplayViewModel().select((File) list.get(list.size() - 1));
                    scoreboardActivity2.showMessage("Preparing " + i2 + "s replay…");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(scoreboardActivity2), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new ReplayExportJob(scoreboardActivity2, list, i2, 2).run(continuation));
                    break;
                }
            default:
                // Only the bookmark and activity go to the background job. The clip list and
                // clipList are not touched on this path.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(scoreboardActivity2), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new ReplayBackgroundJob(scoreboardActivity2, bookmark2, 1).run(continuation));
                return;
        }
    }
}
