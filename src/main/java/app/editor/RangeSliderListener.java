/*
 * Keeps the editor's trim range in step with the two-thumb slider. Each change reads both thumb
 * positions as fractions, converts them to milliseconds in inPoint and outPoint, and refreshes the
 * trim readout. A drag by the user also seeks the video to the moved thumb, so the frame under it
 * is shown.
 */
package app.editor;

import android.widget.VideoView;

import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.google.android.material.slider.RangeSlider;

import java.util.List;

import databinding.ActivityEditorBinding;
import kotlin.jvm.internal.Intrinsics;

public final class RangeSliderListener implements RangeSlider.OnChangeListener {
    public final EditorActivity activity;

    public RangeSliderListener(EditorActivity activity) {
        this.activity = activity;
    }

    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        EditorActivity editorActivity = this.activity;
        // While updatingRange is set, every change is ignored, so slider moves made while the
        // activity holds that flag leave IN and OUT alone.
        if (!editorActivity.updatingRange) {
            ActivityEditorBinding binding = editorActivity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // values[0] is the IN thumb and values[1] the OUT thumb.
            List<Float> values = binding.rangeSlider.getValues();
            Intrinsics.checkNotNullExpressionValue(values, "getValues(...)");
            Object first = values.get(0);
            Intrinsics.checkNotNullExpressionValue(first, "get(...)");
            editorActivity.inPoint = editorActivity.fractionToMs(((Number) first).floatValue());
            Object second = values.get(1);
            Intrinsics.checkNotNullExpressionValue(second, "get(...)");
            editorActivity.outPoint = editorActivity.fractionToMs(((Number) second).floatValue());
            editorActivity.updateTrimReadout();
            // value is the moved thumb's fraction; changes not made by the user do not seek.
            if (fromUser) {
                ActivityEditorBinding seekBinding = editorActivity.binding;
                if (seekBinding != null) {
                    ((VideoView) seekBinding.videoView).seekTo((int) editorActivity.fractionToMs(value));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
    }
}
