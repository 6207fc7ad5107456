/*
 * Value object for a game's directory, its GameMeta and how many clips it holds, with equals,
 * hashCode and toString built from those three.
 */
package app.editor;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class GameInfo {
    public final File dir;
    /** The same directory as dir. */
    public final File file;
    public final GameMeta meta;
    public final int clipCount;

    public GameInfo(File file, GameMeta meta, int clipCount) {
        this.dir = file;
        this.file = file;
        this.meta = meta;
        this.clipCount = clipCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GameInfo)) {
            return false;
        }
        GameInfo gameInfo = (GameInfo) obj;
        // file is left out of the comparison; it is always the same File as dir.
        if (!Intrinsics.areEqual(this.dir, gameInfo.dir) || !Intrinsics.areEqual(this.meta, gameInfo.meta) || this.clipCount != gameInfo.clipCount) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields 31-fold as ((dir * 31 + meta) * 31) + clipCount, using the same
        // fields equals compares.
        return Integer.hashCode(this.clipCount) + ((this.meta.hashCode() + (this.dir.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "GameInfo(dir=" + this.dir + ", meta=" + this.meta + ", clipCount=" + this.clipCount + ")";
    }
}
