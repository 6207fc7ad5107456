/*
 * Holds what an export callback needs: the editor activity, a file and a Function0 callback;
 * ExportTask and ClipTrimExportTask pass it on to VideoExporter.export.
 */
package app.editor;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class ExportRequest {
    public final EditorActivity activity;
    public final File file;
    public final Function0 callback;

    public ExportRequest(EditorActivity editorActivity, File file, Function0 callback) {
        this.activity = editorActivity;
        this.file = file;
        this.callback = callback;
    }
}
