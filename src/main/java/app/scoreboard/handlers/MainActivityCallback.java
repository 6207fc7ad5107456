package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.MainActivity;

/** MainActivityClickListener's name for {@link QrCodeResultHandler} (same modes). */
public final class MainActivityCallback extends QrCodeResultHandler {
    public MainActivityCallback(MainActivity mainActivity, int mode) {
        super(mainActivity, mode);
    }
}
