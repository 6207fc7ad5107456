/*
 * Carries a connection flag to ManagedEventActivity.updateWifiStatus. WifiNetworkCallback posts it
 * through runOnUiThread after each bind attempt, so the status update runs on the UI thread.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ManagedEventStateRunnable implements Runnable {
    public final ManagedEventActivity activity;
    public final boolean connected;

    public ManagedEventStateRunnable(ManagedEventActivity managedEventActivity, boolean connected) {
        this.activity = managedEventActivity;
        this.connected = connected;
    }

    public final void run() {
        ManagedEventActivity activity=this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.updateWifiStatus(this.connected);
    }
}
