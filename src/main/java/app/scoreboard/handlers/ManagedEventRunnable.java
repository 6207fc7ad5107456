/*
 * Runs small tasks for ManagedEventActivity, chosen by mode. Mode 0 reports a failed connection
 * when the activity is publishing but not yet connected, and mode 1 marks the Wi-Fi status as off.
 * Any other mode reads the stream client's sent byte count and reposts itself on mainHandler.
 */
package app.scoreboard.handlers;

import android.util.Log;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;
import com.pedro.library.generic.GenericCamera2;

import app.tasks.TaskRunnable;
import kotlin.Result;
import kotlin.ResultKt;

public final class ManagedEventRunnable implements Runnable {
    public final int mode;
    public final ManagedEventActivity activity;

    @Override
    public final void run() {
        ManagedEventActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // Does nothing once connected or after publishing stops, so a late run leaves
                    // a good status untouched.
                    if (activity.publishing && !activity.connected) {
                        activity.showStatus(ManagedEventActivity.PublishState.FAILED,
                                new StringBuilder("No confirmation after 6s — still trying, but nothing has left this phone yet.\n• Is the box running? (START-HUB.cmd)")
                                .append(activity.boundNetwork == null
                                ? "\n• This phone is NOT bound to Wi-Fi — turn mobile data OFF and reopen this screen."
                                : "").append("\n• Is this phone's court name unique? (r=court1, r=court2, …)")
                                .toString());
                        Log.w("ManagedEvent", "Connect timeout — no success callback after 6s (stream left running)");
                    }
                    return;
                }
            case 1:
                {
                    Boolean off = Boolean.FALSE;
                    activity.updateWifiStatus(off);
                    return;
                }
            default:
                {
                    Object bytesSent;
                    try {
                        GenericCamera2 camera = activity.camera;
                        // Any error while reading the counter, such as a missing stream client,
                        // becomes a failure and is treated like no data.
                        bytesSent = camera.getStreamClient().getBytesSend();
                    } catch (Throwable error) {
                        bytesSent = ResultKt.createFailure(error);
                    }
                    Long sent = (Long) (!(bytesSent instanceof Result.Failure) ? bytesSent : null);
                    // Only a positive count is forwarded to the main thread, but the poll is
                    // reposted even when the read fails.
                    if (sent != null && sent > 0L) {
                        activity.mainHandler.post(new TaskRunnable(activity, 3, sent));
                    }
                    // The poll repeats every 2.5 s until cancelPendingTasks removes it.
                    activity.mainHandler.postDelayed(this, 2500L);
                    return;
                }
        }
    }

    public ManagedEventRunnable(ManagedEventActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
