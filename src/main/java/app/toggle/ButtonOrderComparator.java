/*
 * Sorts MaterialButtons of one toggle group using three keys, with the button's index in the group
 * as the last one. Two different children of the group therefore never compare as equal. The
 * Comparator is raw and casts both arguments, so passing anything other than a MaterialButton
 * throws ClassCastException.
 */
package app.toggle;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

/** Orders buttons by their {@code r} flag, then by pressed state, then by position in the group. */
public final class ButtonOrderComparator implements Comparator {
    public final MaterialButtonToggleGroup group;

    public ButtonOrderComparator(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this.group = materialButtonToggleGroup;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        MaterialButton materialButton = (MaterialButton) obj;
        MaterialButton materialButton2 = (MaterialButton) obj2;
        // Boolean.compareTo orders false before true, so buttons with r false come first.
        int flagOrder = Boolean.valueOf(materialButton.r).compareTo(Boolean.valueOf(materialButton2.r));
        if (flagOrder != 0) {
            return flagOrder;
        }
        // Unpressed buttons sort before pressed ones; only on a tie does the group index, from
        // indexOfChild, decide.
        int pressedOrder = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()));
        ViewGroup viewGroup = this.group;
        return pressedOrder != 0 ? pressedOrder : Integer.valueOf(viewGroup.indexOfChild(materialButton)).compareTo(Integer.valueOf(viewGroup.indexOfChild(materialButton2)));
    }
}
