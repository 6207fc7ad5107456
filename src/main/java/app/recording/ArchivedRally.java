/*
 * Describes one archived recording file by its size in bytes, its recorded duration and two flags;
 * only marked can change after construction. It is a value type whose equality covers all five
 * fields.
 */
package app.recording;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ArchivedRally {
    public final long bytes;
    public final File file;
    public final long durationMs;
    public boolean marked;
    public final boolean significant;

    public ArchivedRally(File file, long bytes, long durationMs, boolean significant, boolean marked) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        this.bytes = bytes;
        this.durationMs = durationMs;
        this.significant = significant;
        this.marked = marked;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArchivedRally)) {
            return false;
        }
        ArchivedRally archivedRally = (ArchivedRally) obj;
        // Because marked is mutable and part of both equals and hashCode, toggling it changes both
        // results for the same object.
        return Intrinsics.areEqual(this.file, archivedRally.file) && this.bytes == archivedRally.bytes && this.durationMs == archivedRally.durationMs && this.significant == archivedRally.significant && this.marked == archivedRally.marked;
    }

    public final int hashCode() {
        int fileHash = this.file.hashCode() * 31;
        long size = this.bytes;
        // Each long is folded to an int by XOR-ing its high and low 32 bits, and each boolean adds
        // 1 or 0, all combined with the multiplier 31.
        int i = (fileHash + ((int) (size ^ (size >>> 32)))) * 31;
        long duration = this.durationMs;
        int i2 = (i + ((int) ((duration >>> 32) ^ duration))) * 31;
        int i3 = this.significant ? 1 : 0;
        int i4 = this.marked ? 1 : 0;
        return ((i2 + (i3 != 0 ? 1 : 0)) * 31) + (i4 == 0 ? 0 : 1);
    }

    public final String toString() {
        return "ArchivedRally(file=" + this.file + ", bytes=" + this.bytes + ", durationMs=" + this.durationMs + ", significant=" + this.significant + ", marked=" + this.marked + ")";
    }
}
