package ads.player;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.text.StringsKt;

import session.LiveSession;

/**
 * Process-wide lifecycle bridge to the [StreamController]: in {@code onStart} it begins the
 * requested stream when one was requested with a non-blank url, in {@code onStop} it ends it.
 */
public final class CompanionLifecycleObserver implements DefaultLifecycleObserver {
    @Override
    public final void onStart(LifecycleOwner owner) {
        // Begins a stream only when one was requested and a url is set; the key is passed
        // unchecked.
        if (LiveSession.streamRequested) {
            String url = LiveSession.streamUrl;
            if (!StringsKt.isBlank(url)) {
                StreamController controller = LiveSession.streamController;
                if (controller != null) {
                    controller.begin(url, LiveSession.streamKey);
                }
            }
        }
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        // Ending does not check streamRequested, so any bound controller is ended.
        StreamController controller = LiveSession.streamController;
        if (controller != null) {
            controller.end();
        }
    }
}
