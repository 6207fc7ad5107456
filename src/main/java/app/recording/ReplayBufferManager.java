/*
 * Records camera output into play_<millis>.mp4 files in a directory and keeps finished files as
 * ArchivedRally entries in archives, oldest first. startRecording sets currentFile and
 * recordStartMs. stopRecording ends the camera recording, clears currentFile and keeps or deletes
 * the file. archiveFile then measures duration from recordStartMs, so it must run after a stop and
 * before the next start, as saveReplay does. Each successful archive runs enforceRetention, which
 * deletes files through ArchiveEvictionPredicate or a byte cap. State changes go through setState,
 * which notifies stateCallback only on a real change.
 */
package app.recording;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.scoreboard.handlers.ServiceFactory;
import app.scoreboard.handlers.UiThreadCallback;

import app.util.AppUtils;

import kotlin.collections.CollectionsKt;

import com.pedro.library.rtmp.RtmpCamera2;

import kotlin.Result;
import kotlin.Unit;
import kotlinx.coroutines.Job;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ReplayBufferManager {
    /**
     * Insertion order is age order, which the byte-cap loop relies on to evict the oldest files
     * first.
     */
    public final ArrayList archives;
    public final Context context;
    public long byteCapBytes;
    public boolean clipRequested;
    public File currentFile;
    public File directory;
    public ServiceFactory evictionListener;
    public boolean enabled;
    public Job listener;
    public File latestArchive;
    public RtmpCamera2 rtmpCamera;
    public RecordingState state;
    public UiThreadCallback stateCallback;
    public UiThreadCallback archiveCallback;
    public boolean bypassEviction;
    public long recordStartMs;
    public long lastCheckpointMs;
    public boolean suspendedForReplay;
    public boolean wasRecording;

    public ReplayBufferManager(Context context, File file, RtmpCamera2 rtmpCamera2) {
        Intrinsics.checkNotNullParameter(rtmpCamera2, "rtmpCamera2");
        this.context = context;
        this.directory = file;
        this.rtmpCamera = rtmpCamera2;
        this.state = RecordingState.STOPPED;
        this.archives = new ArrayList();
        // Up to 4,000,000,000 bytes of archives are allowed before the byte cap starts evicting.
        this.byteCapBytes = 4000000000L;
        this.enabled = true;
    }

    public final void enforceRetention() {
        File file = this.latestArchive;
        boolean retentionEnabled = this.enabled;
        ArrayList arrayList = this.archives;
        // When retention is off or bypassed, or free space is under 2,000,000,000 bytes, every
        // unmarked archive except the latest is deleted and the byte cap is skipped.
        if (!retentionEnabled || this.bypassEviction || isLowDiskSpace()) {
            CollectionsKt.removeAll(arrayList, new ArchiveEvictionPredicate(file, 0));
            return;
        }
        // Otherwise short, insignificant archives are dropped first, and only the remaining ones
        // are summed.
        CollectionsKt.removeAll(arrayList, new ArchiveEvictionPredicate(file, 1));
        Iterator it = arrayList.iterator();
        long totalBytes = 0;
        while (it.hasNext()) {
            totalBytes += ((ArchivedRally) it.next()).bytes;
        }
        // Evict oldest unmarked archives until the total size fits under the byte cap
        if (totalBytes > this.byteCapBytes) {
            boolean evicted = false;
            Iterator it2 = arrayList.iterator();
            // Example: with a cap of 4,000,000,000 and archives of 1.5, 1.5 (marked) and 1.5 GB,
            // the total is 4.5 GB. The first unmarked one is evicted and the loop stops at 3.0 GB.
            // If only marked or latest files remain, the total can stay above the cap.
            while (it2.hasNext() && totalBytes > this.byteCapBytes) {
                ArchivedRally archivedRally = (ArchivedRally) it2.next();
                boolean marked = archivedRally.marked;
                File file2 = archivedRally.file;
                if (!marked && !Intrinsics.areEqual(file2, file)) {
                    it2.remove();
                    file2.delete();
                    totalBytes -= archivedRally.bytes;
                    Log.i("ReplayBufferManager", "Byte cap: evicted " + file2.getName());
                    evicted = true;
                }
            }
            // The eviction listener hears only about byte-cap evictions, not about removals made
            // by the predicate.
            if (evicted) {
                ServiceFactory serviceFactory = this.evictionListener;
                if (serviceFactory != null) {
                    serviceFactory.onEvicted();
                }
            }
        }
    }

    public final boolean isLowDiskSpace() {
        Object lowSpace;
        try {
            lowSpace = Boolean.valueOf(this.directory.getUsableSpace() < 2000000000);
        } catch (Throwable th) {
            lowSpace = AppUtils.failure(th);
        }
        // If free space cannot be read, space is treated as sufficient.
        if (lowSpace instanceof Result.Failure) {
            return false;
        }
        return ((Boolean) lowSpace).booleanValue();
    }

    public final void pauseRecording() {
        RecordingState recordingState = this.state;
        // No-op when already stopped or paused, or while suspended for a replay.
        if (recordingState == RecordingState.STOPPED || recordingState == RecordingState.PAUSED || this.suspendedForReplay) {
            return;
        }
        // Passing false deletes the partial file, so a pause discards what was recorded since the
        // last start.
        stopRecording(false);
        setState(RecordingState.PAUSED);
        Log.i("ReplayBufferManager", "Recording paused");
    }

    public final void setState(RecordingState recordingState) {
        if (recordingState == this.state) {
            return;
        }
        this.state = recordingState;
        UiThreadCallback uiThreadCallback = this.stateCallback;
        if (uiThreadCallback != null) {
            uiThreadCallback.invoke(recordingState);
        }
    }

    /**
     * The replays saved as bookmarks (filesDir/bookmarks), newest first.
     */
    public final List<Bookmark> getReplays() {
        return new BookmarkManager(this.context.getFilesDir()).listBookmarks();
    }

    public final void suspendForReplay() {
        RecordingState recordingState = this.state;
        if (recordingState == RecordingState.STOPPED || this.suspendedForReplay) {
            return;
        }
        // Suspension is allowed from PAUSED as well, in which case wasRecording is false.
        this.wasRecording = recordingState == RecordingState.RECORDING;
        stopRecording(false);
        this.suspendedForReplay = true;
        setState(RecordingState.PAUSED);
        Log.i("ReplayBufferManager", "Recording suspended for replay (wasRecording=" + this.wasRecording + ")");
    }

    public final File stopRecording(boolean keepFile) {
        Object result;
        try {
            // Errors from stopping the camera are only logged, so the file bookkeeping below still
            // runs.
            if (this.rtmpCamera.isRecording()) {
                this.rtmpCamera.stopRecord();
            }
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = AppUtils.failure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            Log.e("ReplayBufferManager", "stopRecord failed", error);
        }
        File file = this.currentFile;
        this.currentFile = null;
        if (file != null) {
            // Only a kept, existing, non-empty file is handed back; anything else is deleted and
            // null is returned.
            if (keepFile && file.exists() && file.length() > 0) {
                return file;
            }
            file.delete();
        }
        return null;
    }

    public final void setLatestArchive(File file) {
        this.latestArchive = file;
        UiThreadCallback uiThreadCallback = this.archiveCallback;
        if (uiThreadCallback != null) {
            // The callback gets the checked value, so it receives null when the new file is
            // missing or empty.
            uiThreadCallback.invoke(getLatestArchive());
        }
    }

    public final File archiveFile(File file, boolean significant, boolean marked, boolean updateLatest) {
        Object result;
        if (file == null) {
            return null;
        }
        try {
            // Duration since the last startRecording; the caller must not have restarted recording
            // yet.
            long elapsed = SystemClock.elapsedRealtime() - this.recordStartMs;
            long length = file.length();
            // Empty files are deleted rather than archived.
            if (length <= 0) {
                file.delete();
                result = null;
            } else {
                this.archives.add(new ArchivedRally(file, length, elapsed, significant, marked));
                if (updateLatest) {
                    setLatestArchive(file);
                }
                enforceRetention();
                result = file;
            }
        } catch (Throwable th) {
            result = AppUtils.failure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error == null) {
            return (File) result;
        }
        // On a bookkeeping error the file is still returned and, if requested, still published as
        // the latest archive.
        Log.e("ReplayBufferManager", "Archive bookkeeping failed (non-fatal) — broadcast unaffected", error);
        if (updateLatest) {
            setLatestArchive(file);
        }
        return file;
    }

    public final File getLatestArchive() {
        File file = this.latestArchive;
        if (file == null || !file.exists() || file.length() <= 0) {
            return null;
        }
        return file;
    }

    public final File saveReplay() {
        if (this.state != RecordingState.RECORDING) {
            return null;
        }
        File stopped = stopRecording(true);
        // Marked and significant, so neither predicate mode nor the byte cap deletes this archive;
        // the latest-archive pointer is left unchanged.
        File archived = archiveFile(stopped, true, true, false);
        // Recording restarts even when the stop produced no usable file, in which case null is
        // returned.
        startRecording();
        return archived;
    }

    public final void startRecording() {
        File file = new File(this.directory, "play_" + System.currentTimeMillis() + ".mp4");
        Object result;
        try {
            this.rtmpCamera.startRecord(file.getAbsolutePath());
            // currentFile and the start time are set only after the camera accepts the path.
            this.currentFile = file;
            this.recordStartMs = SystemClock.elapsedRealtime();
            setState(RecordingState.RECORDING);
            result = Log.d("ReplayBufferManager", "Recording: " + file.getName());
        } catch (Throwable th) {
            result = AppUtils.failure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            Log.e("ReplayBufferManager", "startRecord failed", error);
            // On failure the file is removed and the state falls back to PAUSED rather than
            // STOPPED.
            file.delete();
            this.currentFile = null;
            setState(RecordingState.PAUSED);
        }
    }
}
