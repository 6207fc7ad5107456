/*
 * Fixed output frame sizes in pixels, stored as width and height. VideoExporter scales and crops
 * to the size only for REEL, a 1080-wide by 1920-tall portrait frame, and never reads LANDSCAPE's
 * numbers.
 */
package app.editor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExportResolution {
    REEL(1080, 1920),
    LANDSCAPE(1920, 1080);

    private final int height;
    private final int width;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    ExportResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }
}
