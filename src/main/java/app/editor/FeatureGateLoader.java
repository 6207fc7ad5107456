package app.editor;

import com.lorrinia.scoreboard3.data.platform.FeatureGate;
import com.lorrinia.scoreboard3.editor.GamePickerActivity;

public final class FeatureGateLoader extends h8.j_2 implements g8.a_2 {

    public final GamePickerActivity activity;

    public FeatureGateLoader(GamePickerActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final Object a() {
        // Each call loads again from the activity, and nothing is cached here.
        return FeatureGate.Companion.load(this.activity);
    }
}
