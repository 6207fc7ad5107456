package ads.player;

import com.google.gson.JsonObject;

import g8.l_2;
import h8.j_2;
import session.LiveSession;

public final class SnapshotForwarder extends j_2 implements l_2 {
    public static final SnapshotForwarder instance = new SnapshotForwarder(1);

    @Override
    public final Object invoke(Object p0) {
        JsonObject snap = (JsonObject) p0;
        h8.i.e(snap, "snap");
        CompanionController controller = LiveSession.controller;
        // With no controller bound, the snapshot is dropped, not queued.
        if (controller != null) {
            controller.pushSnapshot(snap);
        }
        return s7.i.a;
    }

    public SnapshotForwarder(int arity) {
        super(arity);
    }
}
