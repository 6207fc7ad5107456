/*
 * Turns a dialog button click into a call on a stored callback, with kind choosing the behaviour.
 * Kind 0 converts the colour picker's current HSV values to an ARGB int and passes it to the
 * picker's onPicked function. Kind 1 maps the clicked index to an ExportResolution and passes that
 * to the stored function.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;
import android.graphics.Color;

import app.editor.ExportResolution;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionBase;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(ColorPickerDialog target) {
        this.kind = 0;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // Kind 0 ignores which button was pressed and reads hsv at click time, so the
                // colour delivered is whatever the picker holds at that moment.
                ColorPickerDialog colorPickerDialog = (ColorPickerDialog) this.target;
                ((Function1) colorPickerDialog.onPicked).invoke(Color.HSVToColor(colorPickerDialog.hsv));
                return;
            default:
                // The first choice picks the reel format, any other the landscape one.
                FunctionBase onPick = (FunctionBase) this.target;
                ExportResolution resolution;
                if (i == 0) {
                    resolution = ExportResolution.REEL;
                } else {
                    resolution = ExportResolution.LANDSCAPE;
                }
                ((Function1) onPick).invoke(resolution);
                return;
        }
    }

    public DialogClickListener(Function1 target) {
        this.kind = 1;
        // The target is held as an Object, and case 1 casts it back to FunctionBase and then to
        // Function1.
        this.target = (FunctionBase) target;
    }
}
