// Stand-in for RootEncoder's com.pedro.common.ConnectChecker (stream connection callbacks), written from the app's callers.
package com.pedro.common;

public interface ConnectChecker {
    void onConnectionStarted(String url);

    void onConnectionSuccess();

    void onConnectionFailed(String reason);

    void onNewBitrate(long bitrate);

    void onDisconnect();

    void onAuthError();

    void onAuthSuccess();
}
