package app.recording;

import functions.UnaryFunction;

import java.io.File;

import runtime.Checks;
import runtime.LambdaBase;

/**
 * Maps a File to its absolute path; saveBookmark uses it to write one .clips line per clip.
 */
public final class AbsolutePathMapper extends LambdaBase implements UnaryFunction {
    public static final AbsolutePathMapper INSTANCE = new AbsolutePathMapper(1);

    /**
     * The arity goes to LambdaBase; INSTANCE uses 1.
     */
    public AbsolutePathMapper(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        Checks.checkParameterNotNull(file, "it");
        String absolutePath = file.getAbsolutePath();
        Checks.checkExpressionNotNull(absolutePath, "getAbsolutePath(...)");
        return absolutePath;
    }
}
