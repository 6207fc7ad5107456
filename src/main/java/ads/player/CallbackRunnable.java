/*
 * Runs a deferred action on a StreamController, chosen by kind: 0 refreshes its state, 1 retries
 * only while it is running, 3 and 4 invoke the shared companion start and stop tasks, and 2 or any
 * other value refreshes and then reschedules the periodic task.
 */
package ads.player;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final StreamController owner;

    public CallbackRunnable(StreamController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                StreamController controller = this.owner;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                controller.refreshState();
                return;
            }
            case 1: {
                StreamController controller = this.owner;
                // A retry queued before the controller stopped running is dropped here rather than
                // restarting work.
                if (controller.running) {
                    controller.retry();
                    return;
                }
                return;
            }
            case 2: {
                StreamController controller = this.owner;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                controller.refreshState();
                // Removing pending posts of periodicTask before reposting keeps this run from
                // adding a second queued copy, so each run restarts the wait at nextDelayMs.
                controller.handler.removeCallbacks(controller.periodicTask);
                controller.handler.postDelayed(controller.periodicTask, controller.nextDelayMs());
                return;
            }
            case 3:
                Intrinsics.checkNotNullParameter(this.owner, "this$0");
                CompanionTask.startTask.invoke();
                return;
            case 4:
                Intrinsics.checkNotNullParameter(this.owner, "this$0");
                CompanionTask.stopTask.invoke();
                return;
            default: {
                StreamController controller = this.owner;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                controller.refreshState();
                controller.handler.removeCallbacks(controller.periodicTask);
                controller.handler.postDelayed(controller.periodicTask, controller.nextDelayMs());
                return;
            }
        }
    }
}
