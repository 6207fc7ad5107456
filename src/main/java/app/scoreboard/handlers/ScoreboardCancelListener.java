/*
 * When the dialog is cancelled, clears the activity's wantsLive flag and then sets the stream
 * status to IDLE, passing null as the second argument.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

public final class ScoreboardCancelListener implements DialogInterface.OnCancelListener {

    public final ScoreboardActivity activity;

    public ScoreboardCancelListener(ScoreboardActivity scoreboardActivity) {
        this.activity = scoreboardActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.wantsLive = false;
        this.activity.setStreamStatus(ScoreboardActivity.StreamState.IDLE, null);
    }
}
