/*
 * Click handler for ScoreboardActivity. Mode 0 flips the tie-break flag, redraws the scoreboard
 * and saves the live score. Any other mode calls changeSet with 1.
 */
package app.scoreboard.handlers;

import android.view.View;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleClickListener implements View.OnClickListener {

    public final int mode;
    public final ScoreboardActivity activity;

    public ToggleClickListener(ScoreboardActivity scoreboardActivity, int mode) {
        this.mode = mode;
        this.activity = scoreboardActivity;
    }

    @Override
    public final void onClick(View view) {

        switch (this.mode) {
            case 0:
                ScoreboardActivity activity = this.activity;
                // Flipped before the redraw and save so both use the new value; a second click
                // restores the old one.
                activity.tiebreakActive = !activity.tiebreakActive; // tiebreakActive
                activity.refreshScoreboardDisplay();
                activity.persistLiveScore();
                return;
            default:
                ScoreboardActivity activity2 = this.activity;

                Intrinsics.checkNotNullParameter(activity2, "this$0");

                // Always passes 1, whatever view was clicked.
                activity2.changeSet(1);
                return;
        }
    }
}
