/*
 * Function0 that does nothing and returns Unit; the shared INSTANCE is built with arity 0 and can
 * stand wherever a callback is required.
 */
package app.editor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpTask extends Lambda implements Function0 {
    public static final NoOpTask INSTANCE = new NoOpTask(0);

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    public NoOpTask(int arity) {
        super(arity);
    }
}
