/*
 * Callback run with the orientation chosen in the export dialog; it wraps the payload in an
 * ExportTask of the same mode and calls EditorActivity.startExport. Modes 0 and 1 carry one File.
 * Any other mode carries an ArrayList of Segment and adds EditorResetTask mode 2, so the highlight
 * queue is cleared.
 */
package app.editor;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExportAction extends Lambda implements Function1 {
    public final int mode;
    public final EditorActivity activity;
    public final Serializable payload;

    public ExportAction(EditorActivity editorActivity, Serializable serializable, int mode) {
        super(1);
        this.mode = mode;
        this.activity = editorActivity;
        this.payload = serializable;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Serializable serializable = this.payload;
        EditorActivity editorActivity = this.activity;
        switch (mode) {
            case 0: {
                ExportResolution exportResolution = (ExportResolution) obj;
                Intrinsics.checkNotNullParameter(exportResolution, "orientation");
                File file = (File) serializable;
                EditorActivity.startExport(editorActivity, null, file, new ExportTask(editorActivity, file, exportResolution, 0), 1);
                return unit;
            }
            case 1: {
                ExportResolution exportResolution = (ExportResolution) obj;
                File file = (File) serializable;
                Intrinsics.checkNotNullParameter(exportResolution, "orientation");
                // Unlike mode 0, the file goes to startExport only when the plan's
                // getWipeClipsOnNewStream is set; otherwise null is passed in its place.
                EditorActivity.startExport(editorActivity, null, editorActivity.getFeatureGate().getWipeClipsOnNewStream() ? file : null, new ExportTask(editorActivity, file, exportResolution, 1), 1);
                return unit;
            }
            default: {
                ExportResolution exportResolution = (ExportResolution) obj;
                Intrinsics.checkNotNullParameter(exportResolution, "orientation");
                // The last argument is 2 here and 1 in the single-file modes.
                EditorActivity.startExport(editorActivity, new EditorResetTask(editorActivity, 2), null, new ExportTask(editorActivity, (ArrayList) serializable, exportResolution, 2), 2);
                return unit;
            }
        }
    }
}
