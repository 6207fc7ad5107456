/*
 * Holds a stream start time string and an untyped list of events as a value type with field-wise
 * equality, a hash and readable text. streamStartUtc must be non-null, because hashCode calls its
 * hashCode directly.
 */
package app.recording;

import java.util.List;

public final class GameSnapshot {
    public final List events;
    public final String streamStartUtc;

    public GameSnapshot(String streamStartUtc, List events) {
        this.streamStartUtc = streamStartUtc;
        this.events = events;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameSnapshot)) {
            return false;
        }
        GameSnapshot gameSnapshot = (GameSnapshot) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.streamStartUtc, gameSnapshot.streamStartUtc) && kotlin.jvm.internal.Intrinsics.areEqual(this.events, gameSnapshot.events);
    }

    public final int hashCode() {
        // The hash is 31 times the start-time hash plus the events hash.
        return this.events.hashCode() + (this.streamStartUtc.hashCode() * 31);
    }

    public final String toString() {
        return "GameSnapshot(streamStartUtc=" + this.streamStartUtc + ", events=" + this.events + ")";
    }
}
