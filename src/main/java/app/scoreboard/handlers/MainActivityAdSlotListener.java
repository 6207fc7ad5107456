/*
 * Turns a checked button in the three-button ad slot toggle group into a slot index of 0, 1 or 2,
 * then switches the activity to that slot. Uncheck events, View.NO_ID and any other button id are
 * ignored. Picking the slot that is already current does nothing.
 */
package app.scoreboard.handlers;

import android.view.View;

import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.ui.MainActivity;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class MainActivityAdSlotListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MainActivity activity;

    public MainActivityAdSlotListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (isChecked && checkedId != View.NO_ID) {
            int newIndex;
            if (checkedId == R.id.adSlot1Button) {
                newIndex = 0;
            } else {
                if (checkedId == R.id.adSlot2Button) {
                    newIndex = 1;
                } else {
                    if (checkedId != R.id.adSlot3Button) {
                        return;
                    }
                    newIndex = 2;
                }
            }
            // The current slot's text is saved while adSlotIndex still points at the old slot, so
            // edits go to the slot being left before updateAdSlotUi shows the new one.
            if (newIndex != this.activity.adSlotIndex) {
                this.activity.saveAdSlotText();
                this.activity.adSlotIndex = newIndex;
                this.activity.updateAdSlotUi();
            }
        }
    }
}
