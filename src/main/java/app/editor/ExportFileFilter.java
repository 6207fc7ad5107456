/*
 * Decides which entries a directory listing keeps, using the rule selected by the int kind given
 * at construction. Every mp4 rule goes through mp4File. Kinds 0 and 5 also reject empty files,
 * kind 4 is the only rule that keeps directories, and kind 6 plus any other value keep json files.
 */
package app.editor;

import java.io.File;
import java.io.FileFilter;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ExportFileFilter implements FileFilter {
    // Selects which of the filter rules below applies.
    public final int kind;

    public ExportFileFilter(int kind) {
        this.kind = kind;
    }

    /**
     * Regular files only. The name must pass the "play_" test and its extension must be exactly
     * "mp4". String.equals is case-sensitive.
     */
    private final boolean mp4File(File file) {
        if (file.isFile()) {
            String name = file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // The prefix test is case-sensitive as well, so "Play_1.mp4" fails. getExtension takes
            // the text after the last dot, so "play_1.tar.mp4" passes.
            if (StringsKt.startsWith(name, "play_", false) && FilesKt.getExtension(file).equals("mp4")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean accept(File file) {
        boolean z = false;
        switch (this.kind) {
            case 0:
                // Example: a 0-byte play_1.mp4 fails kinds 0 and 5 but passes kinds 1 to 3.
                if (mp4File(file) && file.length() > 0) {
                    z = true;
                }
                return z;
            case 1:
                return mp4File(file);
            case 2:
                return mp4File(file);
            case 3:
                return mp4File(file);
            case 4:
                // Only directories qualify here, and they need a case-sensitive "game_" prefix; a
                // regular file named game_1 is rejected.
                if (file.isDirectory()) {
                    String name = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    if (StringsKt.startsWith(name, "game_", false)) {
                        z = true;
                    }
                }
                return z;
            case 5:
                if (mp4File(file) && file.length() > 0) {
                    z = true;
                }
                return z;
            case 6:
                if (file.isFile() && FilesKt.getExtension(file).equals("json")) {
                    z = true;
                }
                return z;
            // Kind 6 and any unlisted kind accept regular files whose extension is "json".
            default:
                if (file.isFile() && FilesKt.getExtension(file).equals("json")) {
                    z = true;
                }
                return z;
        }
    }
}
