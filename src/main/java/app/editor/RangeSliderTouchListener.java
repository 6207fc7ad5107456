package app.editor;

import android.widget.VideoView;

import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.google.android.material.slider.RangeSlider;

/**
 * Holds a reference to the editor activity.
 * Grabbing a trim handle pauses playback, so the preview stays on the frame the handle seeks to.
 */
public final class RangeSliderTouchListener implements RangeSlider.OnSliderTouchListener {
    public final EditorActivity activity;

    public RangeSliderTouchListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(RangeSlider slider) {
        VideoView player = (VideoView) this.activity.binding.editorPlayer;
        if (player.isPlaying()) {
            player.pause();
            this.activity.updatePlayPauseLabel();
        }
    }

    @Override
    public final void onStopTrackingTouch(RangeSlider slider) {
    }
}
