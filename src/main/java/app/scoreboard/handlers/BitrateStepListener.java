/*
 * Steps a shared bitrate index down or up through an array of bitrate values on each click, then
 * refreshes the label and the enabled state of both buttons. The index lives in an IntRef, so a
 * step-down and a step-up listener built over the same IntRef, label, buttons and array move one
 * shared position. The constructor picks the direction: the one taking the TextView second builds
 * the step-down form, and the one taking the array second builds the step-up form.
 */
package app.scoreboard.handlers;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

public final class BitrateStepListener implements View.OnClickListener {
    public final int variant;
    public final int[] bitrateValues;
    public final Button minusButton;
    public final IntRef bitrateIndex;
    public final TextView bitrateDisplay;
    public final Button plusButton;

    /**
     * Builds the step-down listener (variant 0). Here the array is the last parameter, unlike in
     * the step-up constructor.
     */
    public BitrateStepListener(IntRef intRef, TextView textView, Button button, Button button2, int[] iArr) {
        this.variant = 0;
        this.bitrateIndex = intRef;
        this.bitrateDisplay = textView;
        this.minusButton = button;
        this.plusButton = button2;
        this.bitrateValues = iArr;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                IntRef bitrateIdx = this.bitrateIndex;
                TextView bitrateDisplay = this.bitrateDisplay;
                View minusBtn = this.minusButton;
                View plusBtn = this.plusButton;
                int[] bitrateValues = this.bitrateValues;
                // checkNotNullParameter throws if any captured value is null, before the index is
                // touched.
                Intrinsics.checkNotNullParameter(bitrateIdx, "$bitrateIdx");
                Intrinsics.checkNotNullParameter(bitrateDisplay, "$bitrateDisplay");
                Intrinsics.checkNotNullParameter(minusBtn, "$minusBtn");
                Intrinsics.checkNotNullParameter(plusBtn, "$plusBtn");
                Intrinsics.checkNotNullParameter(bitrateValues, "$bitrateValues");
                int i = bitrateIdx.element;
                // At index 0 a click does nothing, so the index never goes below zero.
                if (i > 0) {
                    bitrateIdx.element = i - 1;
                    bitrateDisplay.setText(ScoreboardActivity.formatBitrate(bitrateValues, bitrateIdx.element));
                    // Both buttons are recomputed from the new index. With five values at index 4,
                    // one step down gives 3, so minus stays enabled (3 > 0) and plus becomes
                    // enabled (3 < 4).
                    minusBtn.setEnabled(bitrateIdx.element > 0);
                    plusBtn.setEnabled(bitrateIdx.element < bitrateValues.length - 1);
                }
                break;
            default:
                IntRef bitrateIdx2 = this.bitrateIndex;
                int[] bitrateValues2 = this.bitrateValues;
                TextView bitrateDisplay2 = this.bitrateDisplay;
                View minusBtn2 = this.minusButton;
                View plusBtn2 = this.plusButton;
                Intrinsics.checkNotNullParameter(bitrateIdx2, "$bitrateIdx");
                Intrinsics.checkNotNullParameter(bitrateValues2, "$bitrateValues");
                Intrinsics.checkNotNullParameter(bitrateDisplay2, "$bitrateDisplay");
                Intrinsics.checkNotNullParameter(minusBtn2, "$minusBtn");
                Intrinsics.checkNotNullParameter(plusBtn2, "$plusBtn");
                int i2 = bitrateIdx2.element;
                // The last valid index is length minus one, and at that index a click changes
                // nothing. With an empty array the bound is -1, so no step is taken.
                if (i2 < bitrateValues2.length - 1) {
                    bitrateIdx2.element = i2 + 1;
                    bitrateDisplay2.setText(ScoreboardActivity.formatBitrate(bitrateValues2, bitrateIdx2.element));
                    minusBtn2.setEnabled(bitrateIdx2.element > 0);
                    plusBtn2.setEnabled(bitrateIdx2.element < bitrateValues2.length - 1);
                }
                break;
        }
    }

    /**
     * Builds the step-up listener (variant 1).
     */
    public BitrateStepListener(IntRef intRef, int[] iArr, TextView textView, Button button, Button button2) {
        this.variant = 1;
        this.bitrateIndex = intRef;
        this.bitrateValues = iArr;
        this.bitrateDisplay = textView;
        this.minusButton = button;
        this.plusButton = button2;
    }
}
