/*
 * A removal test for ReplayBufferManager's archive list: removeAll drops every rally for which
 * invoke returns true. The rally's file is deleted as a side effect during the test itself.
 * ReplayBufferManager uses mode 0 when retention is off, bypassed or space is low, and mode 1 in
 * the normal path.
 */
package app.recording;

import kotlin.jvm.functions.Function1;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Deletes an archived rally and reports true when it may be evicted. Mode 0 evicts every unmarked
 * rally; other modes evict only unmarked, insignificant rallies shorter than 8 seconds. The current
 * file is never evicted.
 */
public final class ArchiveEvictionPredicate extends Lambda implements Function1 {
    /**
     * The file to spare; ReplayBufferManager passes its latest archive, which may be null, in
     * which case this check spares nothing.
     */
    public final File currentFile;
    public final int mode;

    public ArchiveEvictionPredicate(File file, int mode) {
        super(1);
        this.mode = mode;
        this.currentFile = file;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean evict;
        switch (this.mode) {
            case 0:
                ArchivedRally archivedRally = (ArchivedRally) obj;
                Intrinsics.checkNotNullParameter(archivedRally, "c");
                File file = archivedRally.file;
                if (archivedRally.marked || Intrinsics.areEqual(file, this.currentFile)) {
                    evict = false;
                } else {
                    file.delete();
                    evict = true;
                }
                return Boolean.valueOf(evict);
            default:
                ArchivedRally archivedRally2 = (ArchivedRally) obj;
                Intrinsics.checkNotNullParameter(archivedRally2, "c");
                File file2 = archivedRally2.file;
                if (archivedRally2.marked) {
                    evict = false;
                } else if (archivedRally2.significant) {
                    evict = false;
                } else {
                    long durationMs = archivedRally2.durationMs;
                    // Durations from 1 to 7999 ms count as short, so 7999 is evicted while 8000
                    // and 0 are kept.
                    boolean shortClip = 1 <= durationMs && durationMs < 8000;
                    // In this mode the spared file is checked only after the marked, significant
                    // and duration tests.
                    if (!shortClip || Intrinsics.areEqual(file2, this.currentFile)) {
                        evict = false;
                    } else {
                        file2.delete();
                        evict = true;
                    }
                }
                return Boolean.valueOf(evict);
        }
    }
}
