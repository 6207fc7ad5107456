/*
 * Supplies the editor's FeatureGate on demand by loading it for the activity through
 * FeatureGate.Companion.load; it takes no arguments and returns the loaded gate as its result.
 */
package app.editor;

import com.lorrinia.scoreboard3.data.platform.FeatureGate;
import com.lorrinia.scoreboard3.editor.EditorActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FeatureGateLoader2 extends Lambda implements Function0 {
    public final EditorActivity activity;

    public FeatureGateLoader2(EditorActivity editorActivity) {
        super(0);
        this.activity = editorActivity;
    }

    @Override
    public final Object invoke() {
        return FeatureGate.Companion.load(this.activity);
    }
}
