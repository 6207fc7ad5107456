package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.MainActivity;

/** MainActivityClickListener's name for the failure role of {@link QrScanCallback}. */
public final class ScanFailureListener extends QrScanCallback {
    public ScanFailureListener(MainActivity mainActivity) {
        super(mainActivity);
    }
}
