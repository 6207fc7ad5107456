/*
 * A text watcher that asks MainActivity to redraw its previews whenever the watched text changes.
 * The mode is stored, but every value leads to the same call, and only onTextChanged does
 * anything. The other two callbacks return at once, so the refresh happens once per change rather
 * than around it.
 */
package app.scoreboard.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorrinia.scoreboard3.ui.MainActivity;

public final class RefreshTextWatcher implements TextWatcher {

    public final int mode;
    public final MainActivity activity;

    public RefreshTextWatcher(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                mainActivity.updatePreviews();
                return;
            case 1:
                mainActivity.updatePreviews();
                return;
            case 2:
                mainActivity.updatePreviews();
                return;
            default:
                mainActivity.updatePreviews();
                return;
        }
    }
}
