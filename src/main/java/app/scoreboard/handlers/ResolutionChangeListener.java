/*
 * Recomputes the frame-rate choices whenever the resolution radio group changes, by passing a
 * fixed set of buttons, a note view and flags to ScoreboardActivity.updateFpsOptions.
 */
package app.scoreboard.handlers;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

public final class ResolutionChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final RadioButton res1080Button;
    /**
     * The three flags are captured at construction, so later changes elsewhere are not seen by
     * this listener.
     */
    public final boolean fps60Enabled;
    public final boolean fps30Enabled;
    public final RadioButton fps60Button;
    public final RadioButton fps30Button;
    public final TextView fpsNoteView;
    public final boolean fpsNoteVisible;

    public ResolutionChangeListener(RadioButton res1080Button, boolean fps60Enabled, boolean fps30Enabled, RadioButton fps60Button, RadioButton fps30Button, TextView fpsNoteView, boolean fpsNoteVisible) {
        this.res1080Button = res1080Button;
        this.fps60Enabled = fps60Enabled;
        this.fps30Enabled = fps30Enabled;
        this.fps60Button = fps60Button;
        this.fps30Button = fps30Button;
        this.fpsNoteView = fpsNoteView;
        this.fpsNoteVisible = fpsNoteVisible;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked id and the group are not passed on. The same seven captured values are
        // forwarded on every change.
        ScoreboardActivity.updateFpsOptions(this.res1080Button, this.fps60Enabled, this.fps30Enabled, this.fps60Button, this.fps30Button, this.fpsNoteView, this.fpsNoteVisible);
    }
}
