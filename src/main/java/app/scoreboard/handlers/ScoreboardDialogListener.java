/*
 * Dialog button handler for ScoreboardActivity, where action picks what a press does. Action 0
 * opens the upgrade page. Action 1 leaves live mode and opens the game picker. Action 2 leaves
 * live mode and opens the upgrade page. Any other value stops the stream and closes the screen.
 * The index of the pressed button is not read.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrinia.scoreboard3.editor.GamePickerActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ScoreboardDialogListener implements DialogInterface.OnClickListener {

    /**
     * 0, 1 and 2 choose the cases below; any other value stops the stream and finishes the
     * activity.
     */
    public final int action;
    public final ScoreboardActivity activity;

    public ScoreboardDialogListener(ScoreboardActivity scoreboardActivity, int action) {
        this.action = action;
        this.activity = scoreboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                ScoreboardActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Opens the upgrade page without touching wantsLive or the stream status, unlike
                // action 2.
                activity.openUpgradePage();
                return;
            case 1:
                ScoreboardActivity activity3 = this.activity;
                // Cases 1 and 2 both clear wantsLive and return the stream status to IDLE before
                // leaving for another screen.
                activity3.wantsLive = false;
                activity3.setStreamStatus(ScoreboardActivity.StreamState.IDLE, null);
                activity3.startActivity(new Intent(activity3, GamePickerActivity.class));
                return;
            case 2:
                ScoreboardActivity activity4 = this.activity;
                activity4.wantsLive = false;
                activity4.setStreamStatus(ScoreboardActivity.StreamState.IDLE, null);
                activity4.openUpgradePage();
                return;
            default:
                ScoreboardActivity activity2 = this.activity;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                // The stream is stopped before finish is called.
                activity2.stopStreamSilently();
                activity2.finish();
                return;
        }
    }
}
