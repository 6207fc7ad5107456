/*
 * Runs the export itself once EditorActivity.startExport provides an ExportRequest. It fetches the
 * activity's VideoExporter, turns the payload into a list of edited media items at the chosen
 * orientation, and passes the list with the request to export. Modes 0 and 1 export one file
 * untrimmed; any other mode exports a list of Segment in order, each cut to its own bounds.
 */
package app.editor;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExportTask extends Lambda implements Function1 {
    public final int mode;
    public final EditorActivity activity;
    public final Serializable payload;
    public final ExportResolution orientation;

    public ExportTask(EditorActivity editorActivity, Serializable serializable, ExportResolution exportResolution, int mode) {
        super(1);
        this.mode = mode;
        this.activity = editorActivity;
        this.payload = serializable;
        this.orientation = exportResolution;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        ExportResolution exportResolution = this.orientation;
        Serializable serializable = this.payload;
        EditorActivity editorActivity = this.activity;
        switch (mode) {
            case 0: {
                ExportRequest exportRequest = (ExportRequest) obj;
                Intrinsics.checkNotNullParameter(exportRequest, "cb");
                VideoExporter controller = editorActivity.getController();
                File file = (File) serializable;
                // getClass() acts only as a null check on the controller, throwing before any item
                // is built.
                controller.getClass();
                Intrinsics.checkNotNullParameter(exportResolution, "orientation");
                // Null start and end leave the clip untrimmed.
                controller.export(CollectionsKt.listOf(VideoExporter.buildEditedMediaItem(file, exportResolution, null, null)), exportRequest);
                return unit;
            }
            case 1: {
                ExportRequest exportRequest = (ExportRequest) obj;
                Intrinsics.checkNotNullParameter(exportRequest, "cb");
                VideoExporter controller = editorActivity.getController();
                File file = (File) serializable;
                controller.getClass();
                Intrinsics.checkNotNullParameter(exportResolution, "orientation");
                // Same steps as mode 0; the two modes differ only in how ExportAction calls
                // startExport.
                controller.export(CollectionsKt.listOf(VideoExporter.buildEditedMediaItem(file, exportResolution, null, null)), exportRequest);
                return unit;
            }
            default: {
                ExportRequest exportRequest = (ExportRequest) obj;
                Intrinsics.checkNotNullParameter(exportRequest, "cb");
                VideoExporter controller = editorActivity.getController();
                ArrayList<Segment> list = (ArrayList<Segment>) serializable;
                controller.getClass();
                Intrinsics.checkNotNullParameter(exportResolution, "orientation");
                // Presized to the segment count; the fallback of 10 applies only to iterables that
                // are not a Collection.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                for (Segment segment : list) {
                    // List order is kept, so the output follows the sorted timeline order the
                    // segments were built in; null bounds mean the whole clip.
                    arrayList.add(VideoExporter.buildEditedMediaItem(segment.file, exportResolution, segment.startMs, segment.endMs));
                }
                // All segments go to a single export call together with the one request.
                controller.export(arrayList, exportRequest);
                return unit;
            }
        }
    }
}
