/*
 * Deferred loader: each invoke call runs FeatureGate.Companion.load with the held
 * GamePickerActivity and returns the result, so nothing is loaded at construction.
 */
package app.editor;

import com.lorrinia.scoreboard3.data.platform.FeatureGate;
import com.lorrinia.scoreboard3.editor.GamePickerActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FeatureGateLoader extends Lambda implements Function0 {

    public final GamePickerActivity activity;

    public FeatureGateLoader(GamePickerActivity activity) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return FeatureGate.Companion.load(this.activity);
    }
}
