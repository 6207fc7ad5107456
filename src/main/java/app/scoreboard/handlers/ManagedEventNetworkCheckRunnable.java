package app.scoreboard.handlers;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;

import java.net.DatagramSocket;
import java.net.InetAddress;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ManagedEventNetworkCheckRunnable implements Runnable {
    public final int mode;
    /**
     * Holds the SRT URL in mode 0 and the local address text in the other mode.
     */
    public final String url;
    public final ManagedEventActivity activity;

    public ManagedEventNetworkCheckRunnable(String url, ManagedEventActivity activity, int mode) {
        this.mode = mode;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ManagedEventActivity activity = this.activity;
        String url = this.url;
        switch (this.mode) {
            case 0:
                {
                    // Resolves which local address a UDP route to the SRT host would use.
                    MatchResult match = new Regex("srt://([^:/?]+):(\\d+)").find(url, 0);
                    String localAddressText = null;
                    String host;
                    if (match != null) {
                        host = (String) CollectionsKt.getOrNull(match.getGroupValues(), 1);
                    } else {
                        host = null;
                    }
                    String portText;
                    Integer port;
                    // A port that does not fit an int makes toIntOrNull return null, and the code
                    // falls to the warning at the end of this branch.
                    if (match != null && (portText = (String) CollectionsKt.getOrNull(match.getGroupValues(), 2)) != null) {
                        port = StringsKt.toIntOrNull(portText);
                    } else {
                        port = null;
                    }
                    if (host != null && port != null) {
                        Object boundNetworkForProcess;
                        try {
                            // The process-wide bound network is read only for the log line. A
                            // failure or a missing ConnectivityManager leaves it null.
                            ConnectivityManager manager = (ConnectivityManager) activity.connectivity.getValue();
                            if (manager != null) {
                                boundNetworkForProcess = manager.getBoundNetworkForProcess();
                            } else {
                                boundNetworkForProcess = null;
                            }
                        } catch (Throwable error) {
                            boundNetworkForProcess = ResultKt.createFailure(error);
                        }
                        Network pinnedNetwork = (Network) (boundNetworkForProcess instanceof Result.Failure ? null
                                : boundNetworkForProcess);
                        Object result;
                        try {
                            DatagramSocket socket = new DatagramSocket();
                            try {
                                Network boundNetwork = activity.boundNetwork;
                                if (boundNetwork != null) {
                                    try {
                                        // Binding routes the socket through the activity's chosen
                                        // network. If binding throws, the socket keeps the default
                                        // route.
                                        boundNetwork.bindSocket(socket);
                                    } catch (Throwable error) {
                                        ResultKt.createFailure(error);
                                    }
                                }
                                // Connecting a UDP socket sends no packets; it only fixes the
                                // route, which lets getLocalAddress report the address the traffic
                                // would use.
                                socket.connect(InetAddress.getByName(host), port.intValue());
                                InetAddress localAddress = socket.getLocalAddress();
                                if (localAddress != null) {
                                    localAddressText = localAddress.getHostAddress();
                                }
                                Log.i("ManagedEvent",
                                        "preflight: pinnedNetwork=" + pinnedNetwork + " boundNetwork=" + activity.boundNetwork
                                        + " route to " + host + ":" + port + " would leave from " + localAddressText);
                                // The address may be null when none is reported, and the other
                                // mode then shows no warning.
                                activity.runOnUiThread(new ManagedEventNetworkCheckRunnable(localAddressText, activity, 1));
                            } catch (Throwable error) {
                                // The socket is closed with the original error attached and the
                                // error is rethrown, so the outer catch turns it into a failure
                                // result that is logged below.
                                CloseableKt.closeFinally(socket, error);
                                throw error;
                            }
                            socket.close();
                            result = Unit.INSTANCE;
                        } catch (Throwable error) {
                            result = ResultKt.createFailure(error);
                        }
                        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                        if (failure != null) {
                            Log.w("ManagedEvent", "preflight: route lookup to " + host + ":" + port + " FAILED", failure);
                        }
                    } else {
                        Log.w("ManagedEvent", "preflight: could not read host/port from URL");
                    }
                    return;
                }
            default:
                {
                    // Private addresses pass: 192.168.x, 10.x and 172.16 to 172.31.
                    if (url != null && !StringsKt.startsWith(url, "192.168.", false) && !StringsKt.startsWith(url, "10.", false)
                            && !url.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*")) {
                        activity.showStatus(ManagedEventActivity.PublishState.FAILED,
                                "This phone would send video from " + url
                                + ", not the local network. Turn mobile data OFF and reopen this screen.");
                    }
                    return;
                }
        }
    }
}
