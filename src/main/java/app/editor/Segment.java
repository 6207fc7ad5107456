/*
 * Immutable value naming one clip to export: a source file plus optional start and end positions
 * in milliseconds. Equality compares all three fields, and two null bounds count as equal.
 */
package app.editor;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class Segment {
    public final File file;
    public final Long startMs;
    public final Long endMs;

    /**
     * Either bound may be null. buildEditedMediaItem clips only when both are set.
     */
    public Segment(File file, Long startMs, Long endMs) {
        this.file = file;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Segment)) {
            return false;
        }
        Segment other = (Segment) obj;
        if (!Intrinsics.areEqual(this.file, other.file)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.startMs, other.startMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.endMs, other.endMs)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // file must be non-null, or this throws NullPointerException. A null bound adds 0, and so
        // does 0L, so Segment(f, null, 5L) and Segment(f, 0L, 5L) share a hash even though equals
        // keeps them apart.
        int result = this.file.hashCode();
        int result3 = result * 31;
        Long start = this.startMs;
        int result2 = result3 + (start == null ? 0 : start.hashCode());
        int result4 = result2 * 31;
        Long end = this.endMs;
        return result4 + (end == null ? 0 : end.hashCode());
    }

    @Override
    public final String toString() {
        return "Segment(file=" + this.file + ", startMs=" + this.startMs + ", endMs=" + this.endMs + ')';
    }
}
