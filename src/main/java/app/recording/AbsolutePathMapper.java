/*
 * A reusable one-argument function mapping a File to its absolute path string; BookmarkManager
 * passes INSTANCE to joinToString when writing clip references.
 */
package app.recording;

import kotlin.jvm.functions.Function1;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AbsolutePathMapper extends Lambda implements Function1 {
    public static final AbsolutePathMapper INSTANCE = new AbsolutePathMapper(1);

    public AbsolutePathMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        // A null argument throws a NullPointerException before any path is read.
        Intrinsics.checkNotNullParameter(file, "it");
        String absolutePath = file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
        return absolutePath;
    }
}
