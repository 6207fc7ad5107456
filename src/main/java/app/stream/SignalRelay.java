package app.stream;

import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands the companion relay's "signal" messages to whoever listens for them. Until a listener is
 * set, signals are dropped.
 */
public final class SignalRelay {
    public static Function1<JsonObject, Unit> onSignal = payload -> Unit.INSTANCE;

    private SignalRelay() {
    }
}
