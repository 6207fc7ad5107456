/*
 * Handles the end of a media3 Transformer export; VideoExporter.export creates one per export,
 * holding the exporter, the request and the cache output file. Both callbacks reset the exporter's
 * transformer field to null. On success the work moves to an IO coroutine in the activity's
 * lifecycle scope and then back to the main thread. On failure everything runs directly in the
 * callback and the user sees a toast.
 */
package app.editor;

import android.net.Uri;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;

import app.scoreboard.handlers.AdBreakCoroutine;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import java.io.File;

import kotlin.io.FilesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ExportCallback implements Transformer.Listener {
    public final VideoExporter exporter;
    public final ExportRequest request;
    public final File outputFile;

    public ExportCallback(VideoExporter exporter, ExportRequest request, File outputFile) {
        this.exporter = exporter;
        this.request = request;
        this.outputFile = outputFile;
    }

    /**
     * Copies the output into the gallery off the main thread and drops the cache file. The clip in
     * request.file is removed only when the gallery copy succeeded. The editor then updates on the
     * main thread (AdBreakCoroutine, editor branch).
     */
    @Override
    public final void onCompleted(Composition composition, ExportResult exportResult) {
        this.exporter.transformer = null;
        EditorActivity activity = this.request.activity;
        File clip = this.request.file;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> {
            Uri uri = EditorActivity.saveToGallery(activity, this.outputFile);
            this.outputFile.delete();
            // The && chain decides the order: the clip is deleted only when saveToGallery returned
            // a Uri and the request has a clip, so a failed gallery copy keeps the original. The
            // cache output is already gone in either case.
            boolean removed = uri != null && clip != null && clip.delete();
            if (removed) {
                // The sidecar shares the clip's base name, so deleting play_3.mp4 also deletes
                // play_3.json in the same folder.
                new File(clip.getParentFile(), FilesKt.getNameWithoutExtension(clip) + ".json").delete();
            }
            return BuildersKt.withContext(Dispatchers.getMain(), new AdBreakCoroutine(activity, removed, this.request.callback, uri, null), continuation);
        });
    }

    @Override
    public final void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        this.exporter.transformer = null;
        // Only the partly written cache output is removed; the clip and its json sidecar are left
        // as they were.
        this.outputFile.delete();
        EditorActivity activity = this.request.activity;
        // Busy is cleared before the toast so the editor accepts input again. Unlike the success
        // path, this runs on the Transformer's looper thread, which export picks as the caller's
        // looper or the main looper.
        activity.setBusy(false);
        activity.showToast("Couldn't export the clip");
    }
}
