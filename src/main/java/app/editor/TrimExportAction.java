/*
 * Export dialog callback for a trimmed clip. Given the chosen orientation, it calls
 * EditorActivity.startExport with a ClipTrimExportTask for the file and the IN/OUT bounds, plus
 * EditorResetTask mode 0, which hides the trim panel. The last argument is 2, as for highlight
 * exports.
 */
package app.editor;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrimExportAction extends Lambda implements Function1 {
    public final EditorActivity activity;
    public final File file;
    public final Long startMs;
    public final Long endMs;

    public TrimExportAction(EditorActivity editorActivity, File file, Long startMs, Long endMs) {
        super(1);
        this.activity = editorActivity;
        this.file = file;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final Object invoke(Object obj) {
        ExportResolution exportResolution = (ExportResolution) obj;
        Intrinsics.checkNotNullParameter(exportResolution, "orientation");
        EditorActivity editorActivity = this.activity;
        EditorResetTask editorResetTask = new EditorResetTask(editorActivity, 0);
        Long startMs = this.startMs;
        Long endMs = this.endMs;
        File file = this.file;
        EditorActivity.startExport(editorActivity, editorResetTask, null, new ClipTrimExportTask(editorActivity, file, startMs, endMs, exportResolution), 2);
        return Unit.INSTANCE;
    }
}
