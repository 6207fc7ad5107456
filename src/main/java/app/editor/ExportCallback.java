package app.editor;

import java.io.File;

/**
 * Added to the export's listener set, holding the request and the target file.
 */
public final class ExportCallback {
    public final VideoExporter exporter;
    public final ExportRequest request;
    public final File outputFile;

    public ExportCallback(VideoExporter exporter, ExportRequest request, File outputFile) {
        this.exporter = exporter;
        this.request = request;
        this.outputFile = outputFile;
    }
}
