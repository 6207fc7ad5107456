/*
 * Supplies new objects on demand: mode 0 returns a fresh single-thread executor and mode 1 a fresh
 * RecordingStore. The two static instances are shared factories, but each invoke call still builds
 * a new object.
 */
package app.scoreboard.handlers;

import app.recording.RecordingStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.Executors;

public final class SingletonFactory extends Lambda implements Function0 {
    public static final SingletonFactory singleThreadFactory = new SingletonFactory(0, 0);
    public static final SingletonFactory defaultFactory = new SingletonFactory(0, 1);
    public final int mode;

    public SingletonFactory(int arity, int mode) {
        super(arity);
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return Executors.newSingleThreadExecutor();
            default:
                return new RecordingStore();
        }
    }
}
