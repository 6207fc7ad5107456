/*
 * Hands its argument over to ScoreboardActivity's UI thread as a TaskRunnable. Mode 0 sends a
 * RecordingState with job code 6, and any other mode sends a File with job code 7. runOnUiThread
 * runs the job at once when already on that thread and posts it otherwise. Both modes return Unit
 * without waiting for the job.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import app.recording.RecordingState;
import app.tasks.TaskRunnable;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UiThreadCallback extends Lambda implements Function1 {


    public final int mode;
    public final ScoreboardActivity activity;

    public UiThreadCallback(ScoreboardActivity scoreboardActivity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = scoreboardActivity;
    }

    @Override
    public final Object invoke(Object obj) {


        switch (this.mode) {
            case 0:
                RecordingState state = (RecordingState) obj;
                // state must be non-null; a null argument throws here before anything is posted.
                Intrinsics.checkNotNullParameter(state, "state");
                ScoreboardActivity activity = this.activity;
                activity.runOnUiThread(new TaskRunnable(activity, 6, state));
                return Unit.INSTANCE;
            default:
                File file = (File) obj;
                ScoreboardActivity activity2 = this.activity;
                activity2.runOnUiThread(new TaskRunnable(activity2, 7, file));
                return Unit.INSTANCE;
        }
    }
}
