/*
 * Tracks network changes for ManagedEventActivity. When a network becomes available, it tries to
 * bind the whole process to it, records the network in boundNetwork only if the bind succeeded,
 * and posts the outcome to the UI thread. When the bound network is lost, boundNetwork is cleared
 * and a ManagedEventRunnable with mode 1 is posted to the UI thread.
 */
package app.scoreboard.handlers;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ManagedEventActivity activity;
    public final ConnectivityManager manager;

    public WifiNetworkCallback(ManagedEventActivity activity, ConnectivityManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        Object bindResult = null;
        try {
            // bindProcessToNetwork routes the process's later connections over this network and
            // returns whether the bind took effect.
            bindResult = Boolean.valueOf(this.manager.bindProcessToNetwork(network));
        } catch (Throwable th) {
            bindResult = ResultKt.createFailure(th);
        }
        // A caught result of type Result.Failure counts as a failed bind, so a throwing bind call never
        // leaves boundNetwork set.
        Object bindValue = bindResult instanceof Result.Failure ? Boolean.FALSE : bindResult;

        boolean bound = (Boolean) bindValue;
        // A failed bind also clears boundNetwork, so a network bound earlier is no longer
        // recorded.
        this.activity.boundNetwork = bound ? network : null;
        Log.i("ManagedEvent", "Wi-Fi bind " + (bound ? "OK" : "FAILED") + " network=" + network);
        this.activity.runOnUiThread(new ManagedEventStateRunnable(this.activity, bound));
    }

    @Override
    public void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Losing any other network, or any network while none is bound, leaves the binding
        // untouched, since equals against a null boundNetwork is false.
        if (network.equals(this.activity.boundNetwork)) {
            this.activity.boundNetwork = null;
            Log.w("ManagedEvent", "Bound Wi-Fi network lost");
            this.activity.runOnUiThread(new ManagedEventRunnable(this.activity, 1));
        }
    }
}
