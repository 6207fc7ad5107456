/*
 * Shows a modal HSV color picker whose state lives in the hsv array. The constructor converts the
 * initial color into it, the sliders and swatch taps change it, and the preview and slider tracks
 * are redrawn from it. show must run first, since it creates the preview and the three bars;
 * updatePreview, updateBarGradients and syncSliders throw an uninitialized-property exception
 * while any of them is still null. syncSliders copies hsv into the bars with syncing set, so the
 * slider listener ignores those programmatic changes. Swatch taps go to ClipActionClickListener
 * kind 3 and OK goes to DialogClickListener, each holding this picker.
 */
package app.scoreboard.handlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.editor.ClipActionClickListener;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** HSV color picker dialog: a preview, preset swatches and hue, saturation and brightness sliders. */
public final class ColorPickerDialog {
    /**
     * Seven colors at full saturation and brightness, 60 degrees apart from 0 to 360. The hue
     * track therefore runs from red around to red again and lines up with the hue bar's range of
     * 360.
     */
    public static final int[] HUE_PALETTE = {Color.HSVToColor(new float[]{0.0f, 1.0f, 1.0f}), Color.HSVToColor(new float[]{60.0f, 1.0f, 1.0f}), Color.HSVToColor(new float[]{120.0f, 1.0f, 1.0f}), Color.HSVToColor(new float[]{180.0f, 1.0f, 1.0f}), Color.HSVToColor(new float[]{240.0f, 1.0f, 1.0f}), Color.HSVToColor(new float[]{300.0f, 1.0f, 1.0f}), Color.HSVToColor(new float[]{360.0f, 1.0f, 1.0f})};
    public final Context context;
    /**
     * Hue in degrees from 0 to 360, and saturation and brightness from 0 to 1, the layout
     * Color.colorToHSV writes.
     */
    public final float[] hsv;
    public SeekBar hueBar;
    public final Lambda onPicked;
    public View preview;
    public SeekBar satBar;
    public boolean syncing;
    /**
     * Twelve packed ARGB presets; show lays them out in six columns, which gives two rows.
     */
    public final int[] swatchColors = {-1754833, -1005253, -864220, -14498466, -15551834, -14717006, -12877066, -15589563, -8635667, -1292135, -15658735, -657931};
    public SeekBar valBar;

    public ColorPickerDialog(Context context, int initialColor, Function1 onPicked) {
        this.context = context;
        this.onPicked = (Lambda) onPicked;
        float[] hsvTmp = new float[3];
        Color.colorToHSV(initialColor, hsvTmp);
        this.hsv = hsvTmp;
    }

    public final void show() {
        int pad = dpToPx(20.0f);
        Context ctx = this.context;
        LinearLayout box = new LinearLayout(ctx);
        box.setOrientation(1);
        box.setPadding(pad, dpToPx(12.0f), pad, 0);

        View view = new View(ctx);
        // -1 is MATCH_PARENT, giving a full-width preview strip 72dp tall.
        box.addView(view, new LinearLayout.LayoutParams(-1, dpToPx(72.0f)));
        this.preview = view;

        GridLayout grid = new GridLayout(ctx);
        grid.setColumnCount(6);
        grid.setPadding(0, dpToPx(14.0f), 0, dpToPx(6.0f));
        // Each swatch is a 40dp rounded square with a 3dp margin on every side, and its listener
        // captures that swatch's own color value.
        for (int color : this.swatchColors) {
            View swatch = new View(ctx);
            GradientDrawable swatchBg = new GradientDrawable();
            swatchBg.setShape(0);
            swatchBg.setCornerRadius((float) dpToPx(8.0f));
            swatchBg.setColor(color);
            swatchBg.setStroke(dpToPx(1.0f), 872415231);
            swatch.setBackground(swatchBg);
            swatch.setOnClickListener(new ClipActionClickListener(color, 3, this));
            GridLayout.LayoutParams swatchLp = new GridLayout.LayoutParams();
            swatchLp.width = dpToPx(40.0f);
            swatchLp.height = dpToPx(40.0f);
            int margin = dpToPx(3.0f);
            swatchLp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, swatchLp);
        }
        box.addView(grid);

        // The maxima set the progress units: hue in whole degrees, and saturation and brightness
        // in percent, which HsvSeekBarListener divides by 100.
        this.hueBar = addSliderRow(box, "Hue", 360);
        this.satBar = addSliderRow(box, "Saturation", 100);
        this.valBar = addSliderRow(box, "Brightness", 100);
        SeekBar seekBar = this.hueBar;
        if (seekBar != null) {
            // Only the hue track is fixed here. The saturation and brightness tracks depend on the
            // current color and are drawn by syncSliders through updateBarGradients.
            seekBar.setProgressDrawable(makeBarDrawable(HUE_PALETTE));
            syncSliders();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx);
            builder.setTitle("Pick a color");
            builder.setView(box);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
            builder.show();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("hueBar");
        throw null;
    }

    /**
     * The label doubles as the channel name passed to HsvSeekBarListener, which matches only Hue,
     * Saturation and Brightness exactly. With a renamed label, moving that bar would leave hsv
     * unchanged.
     */
    public final SeekBar addSliderRow(LinearLayout parent, String label, int max) {
        Context ctx = this.context;
        TextView name = new TextView(ctx);
        name.setText(label);
        name.setTextSize(12.0f);
        name.setAlpha(0.7f);
        name.setPadding(0, dpToPx(8.0f), 0, 0);
        parent.addView(name);

        SeekBar bar = new SeekBar(ctx);
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(new HsvSeekBarListener(this, label));
        parent.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        return bar;
    }

    public final int dpToPx(float dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the int cast truncates; at density 1.5, a 3dp
        // margin is 4.5 pixels and becomes 4.
        return (int) TypedValue.applyDimension(1, dp, this.context.getResources().getDisplayMetrics());
    }

    /**
     * The gradient is the background layer and a transparent clip is the progress layer, so the
     * track shows the whole gradient at any progress. The two ids tell SeekBar which layer plays
     * which role.
     */
    public final LayerDrawable makeBarDrawable(int[] gradient) {
        int h = dpToPx(6.0f);

        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradient);
        track.setCornerRadius(h / 2.0f);
        track.setSize(0, h);

        GradientDrawable fill = new GradientDrawable();
        fill.setColor(0);
        fill.setSize(0, h);
        // 8388611 is Gravity.START and 1 is ClipDrawable.HORIZONTAL, so the clip grows from the
        // start edge; with a transparent fill nothing of it shows.
        ClipDrawable clip = new ClipDrawable(fill, 8388611, 1);

        LayerDrawable layer = new LayerDrawable(new Drawable[]{track, clip});
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        return layer;
    }

    public final void updatePreview() {
        View view = this.preview;
        if (view != null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(0);
            bg.setCornerRadius((float) dpToPx(10.0f));
            bg.setColor(Color.HSVToColor(this.hsv));
            view.setBackground(bg);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("preview");
        throw null;
    }

    /**
     * The saturation track runs from zero to full saturation at the current hue and brightness.
     * The brightness track runs from black to full brightness at the current hue and saturation.
     * Neither track uses its own channel, so the bar passed as changed keeps its drawable, and
     * null redraws both; the hue track is never rebuilt here. Example: hsv 200, 0.5, 0.8 gives a
     * saturation track from hsv(200, 0, 0.8) to hsv(200, 1, 0.8).
     */
    public final void updateBarGradients(SeekBar changed) {
        SeekBar saturation = this.satBar;
        if (saturation != null) {
            float[] values = this.hsv;
            if (changed != saturation) {
                saturation.setProgressDrawable(makeBarDrawable(new int[]{Color.HSVToColor(new float[]{values[0], 0.0f, values[2]}), Color.HSVToColor(new float[]{values[0], 1.0f, values[2]})}));
            }
            SeekBar brightness = this.valBar;
            if (brightness != null) {
                if (changed != brightness) {
                    brightness.setProgressDrawable(makeBarDrawable(new int[]{Color.HSVToColor(new float[]{values[0], values[1], 0.0f}), Color.HSVToColor(new float[]{values[0], values[1], 1.0f})}));
                    return;
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("valBar");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("satBar");
        throw null;
    }

    public final void syncSliders() {
        this.syncing = true;
        SeekBar hue = this.hueBar;
        if (hue != null) {
            float[] values = this.hsv;
            // The casts truncate: hue 359.7 shows as 359, and saturation 0.456 shows as 45.
            hue.setProgress((int) values[0]);
            SeekBar saturation = this.satBar;
            if (saturation != null) {
                saturation.setProgress((int) (values[1] * 100));
                SeekBar brightness = this.valBar;
                if (brightness != null) {
                    brightness.setProgress((int) (values[2] * 100));
                    this.syncing = false;
                    updatePreview();
                    updateBarGradients(null);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("valBar");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("satBar");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("hueBar");
        throw null;
    }
}
