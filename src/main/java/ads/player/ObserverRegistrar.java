/*
 * Each run registers a new CompanionLifecycleObserver with the process-wide lifecycle; a further
 * run adds another observer.
 */
package ads.player;

import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Registers [CompanionLifecycleObserver] on the process-wide lifecycle.
 */
public final class ObserverRegistrar implements Runnable {
    @Override
    public final void run() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new CompanionLifecycleObserver());
    }
}
