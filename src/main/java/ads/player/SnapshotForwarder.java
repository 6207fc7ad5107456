/*
 * Shared one-argument callback that hands a JSON snapshot to the bound companion controller and
 * silently drops it when no controller is set.
 */
package ads.player;

import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import session.LiveSession;

public final class SnapshotForwarder extends Lambda implements Function1 {
    public static final SnapshotForwarder instance = new SnapshotForwarder(1);

    @Override
    public final Object invoke(Object p0) {
        // The argument must be a non-null JsonObject; any other type fails the cast.
        JsonObject snap = (JsonObject) p0;
        Intrinsics.checkNotNullParameter(snap, "snap");
        CompanionController controller = LiveSession.controller;
        if (controller != null) {
            controller.pushSnapshot(snap);
        }
        return Unit.INSTANCE;
    }

    public SnapshotForwarder(int arity) {
        super(arity);
    }
}
