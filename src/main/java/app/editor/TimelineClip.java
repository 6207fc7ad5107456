/*
 * Pairs a clip file with its optional ClipMeta and compares by value: equals checks both fields,
 * and hashCode combines them with the usual 31 multiplier.
 */
package app.editor;

import com.lorrinia.scoreboard3.editor.ClipMeta;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineClip {
    public final ClipMeta meta;
    public final File file;

    public TimelineClip(File file, ClipMeta meta) {
        this.file = file;
        this.meta = meta;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimelineClip)) {
            return false;
        }
        TimelineClip that = (TimelineClip) other;
        if (!Intrinsics.areEqual(this.file, that.file)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.meta, that.meta)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // file must be non-null, or hashCode throws. A null meta adds 0, so the hash is then just
        // file.hashCode() * 31.
        int result = this.file.hashCode();
        int result2 = result * 31;
        ClipMeta clipMeta = this.meta;
        return result2 + (clipMeta == null ? 0 : clipMeta.hashCode());
    }

    @Override
    public final String toString() {
        return "TimelineClip(file=" + this.file + ", meta=" + this.meta + ')';
    }
}
