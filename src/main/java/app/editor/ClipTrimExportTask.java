/*
 * Runs a trimmed single-clip export once it is given an export request. It takes the activity's
 * VideoExporter, builds one edited media item from the file, orientation and IN/OUT bounds, and
 * hands that item with the request to export. TrimExportAction creates it and passes it to
 * EditorActivity.startExport.
 */
package app.editor;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClipTrimExportTask extends Lambda implements Function1 {
    public final EditorActivity activity;
    public final File file;
    public final Long startMs;
    public final Long endMs;
    public final ExportResolution orientation;

    public ClipTrimExportTask(EditorActivity editorActivity, File file, Long startMs, Long endMs, ExportResolution exportResolution) {
        super(1);
        this.activity = editorActivity;
        this.file = file;
        this.startMs = startMs;
        this.endMs = endMs;
        this.orientation = exportResolution;
    }

    @Override
    public final Object invoke(Object obj) {
        ExportRequest exportRequest = (ExportRequest) obj;
        Intrinsics.checkNotNullParameter(exportRequest, "cb");
        VideoExporter controller = this.activity.getController();
        Long startMs = this.startMs;
        // getClass() serves only to throw NullPointerException if a bound is null, since a trim
        // needs both.
        startMs.getClass();
        Long endMs = this.endMs;
        endMs.getClass();
        controller.getClass();
        ExportResolution exportResolution = this.orientation;
        Intrinsics.checkNotNullParameter(exportResolution, "orientation");
        // A one-element list, so the output is this clip alone, cut to startMs..endMs.
        controller.export(CollectionsKt.listOf(VideoExporter.buildEditedMediaItem(this.file, exportResolution, startMs, endMs)), exportRequest);
        return Unit.INSTANCE;
    }
}
