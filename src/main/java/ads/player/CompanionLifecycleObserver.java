package ads.player;

import androidx.lifecycle.e_2;
import androidx.lifecycle.x_2;

import session.LiveSession;

/**
 * Process-wide lifecycle bridge to the [StreamController]: in {@code f} it begins the
 * requested stream when one was requested with a non-blank url, in {@code w} it ends it.
 */
public final class CompanionLifecycleObserver implements e_2 {
    @Override
    public final void f(x_2 owner) {
        // Begins a stream only when one was requested and a url is set; the key is passed
        // unchecked.
        if (LiveSession.streamRequested) {
            String url = LiveSession.streamUrl;
            if (!o8.g_2.B0(url)) {
                StreamController controller = LiveSession.streamController;
                if (controller != null) {
                    controller.begin(url, LiveSession.streamKey);
                }
            }
        }
    }

    @Override
    public final void w(x_2 owner) {
        // Ending does not check streamRequested, so any bound controller is ended.
        StreamController controller = LiveSession.streamController;
        if (controller != null) {
            controller.end();
        }
    }
}
