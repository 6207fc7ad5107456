/*
 * A stateless function object, shared through INSTANCE, that maps a Class to Class.getSuperclass.
 * The result is null for Object, interfaces, primitive types and void.
 */
package app.scoreboard.handlers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SuperclassGetter extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final SuperclassGetter INSTANCE = new SuperclassGetter(1);

    @Override
    public final Object invoke(Object obj) {
        Class<?> cls = (Class) obj;
        // A null argument fails here with Kotlin's null-parameter exception.
        Intrinsics.checkNotNullParameter(cls, "it");
        return cls.getSuperclass();
    }

    public SuperclassGetter(int arity) {
        super(arity);
    }
}
