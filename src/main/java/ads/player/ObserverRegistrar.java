package ads.player;

import androidx.lifecycle.j0_2;

/**
 * Registers [CompanionLifecycleObserver] on the process-wide lifecycle.
 */
public final class ObserverRegistrar implements Runnable {
    @Override
    public final void run() {
        // Each run builds a new observer, so running it twice creates two observers.
        j0_2.k.i.a(new CompanionLifecycleObserver());
    }
}
