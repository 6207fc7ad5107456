/*
 * Writes one slider's progress into the picker's shared hsv array, choosing the channel from the
 * row label given at construction, then redraws the preview and the other bars' tracks.
 */
package app.scoreboard.handlers;

import android.widget.SeekBar;

public final class HsvSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorPickerDialog picker;
    public final String channel;

    public HsvSeekBarListener(ColorPickerDialog picker, String channel) {
        this.picker = picker;
        this.channel = channel;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        ColorPickerDialog picker = this.picker;
        float[] hsv = picker.hsv;
        // Changes made while syncSliders runs, or not made by the user, never write back into hsv.
        if (!picker.syncing && fromUser) {
            String name = this.channel;
            // This is a string switch, matched by hash and then by equals. A label matching none
            // of the three still triggers the redraws below, with hsv unchanged.
            int hashCode = name.hashCode();
            if (hashCode != -1653340047) {
                if (hashCode != 72920) {
                    if (hashCode == 1762973682 && name.equals("Saturation")) {
                        // Progress from 0 to 100 becomes 0 to 1, so 45 gives 0.45; hue needs no
                        // scaling because its bar runs from 0 to 360.
                        hsv[1] = ((float) progress) / 100.0f;
                    }
                } else if (name.equals("Hue")) {
                    hsv[0] = (float) progress;
                }
            } else if (name.equals("Brightness")) {
                hsv[2] = ((float) progress) / 100.0f;
            }
            picker.updatePreview();
            // Passing the moved bar keeps its own track, which does not depend on its own channel.
            picker.updateBarGradients(bar);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
