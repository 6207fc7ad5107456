/*
 * A plain holder of one scoreboard screen's views. The constructor only stores the references it
 * is given, so the caller does every lookup. All fields are final, so a binding keeps the same
 * views for its whole life.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pedro.library.view.OpenGlView;

/**
 * The views of activity_managed_event that ManagedEventActivity uses, looked up by the activity
 * in onCreate. scorePanels holds the views of the included score panels.
 */
public final class ScoreboardBinding {
    public final ConstraintLayout root;
    public final TextView bigStateText;
    public final TextView bytesSentText;
    /**
     * closeButton, the two court buttons and publishButton are typed as TextView. Code using them
     * gets only TextView methods unless it casts.
     */
    public final TextView closeButton;
    public final TextView courtDownButton;
    public final TextView courtNameText;
    public final TextView courtUpButton;
    public final TextView eventNameText;
    /**
     * liveDot is held as a plain View, so only View-level properties such as visibility or
     * background can be set on it without a cast.
     */
    public final View liveDot;
    public final TextView networkText;
    public final OpenGlView openGlView;
    public final TextView publishButton;
    public final PlayerControlsBinding scorePanels;
    public final FrameLayout scorePanelsRoot;
    public final TextView scoreSyncText;
    public final ImageButton settingsButton;
    public final TextView statusText;

    /**
     * After root, the parameters are in alphabetical order by field name, not screen order. A
     * caller passing them by position must follow that order. Swapping two TextView arguments
     * still compiles and stores each view under the other's name.
     */
    public ScoreboardBinding(ConstraintLayout root, TextView bigStateText, TextView bytesSentText,
            TextView closeButton, TextView courtDownButton, TextView courtNameText,
            TextView courtUpButton, TextView eventNameText, View liveDot, TextView networkText,
            OpenGlView openGlView, TextView publishButton, PlayerControlsBinding scorePanels,
            FrameLayout scorePanelsRoot, TextView scoreSyncText, ImageButton settingsButton,
            TextView statusText) {
        this.root = root;
        this.bigStateText = bigStateText;
        this.bytesSentText = bytesSentText;
        this.closeButton = closeButton;
        this.courtDownButton = courtDownButton;
        this.courtNameText = courtNameText;
        this.courtUpButton = courtUpButton;
        this.eventNameText = eventNameText;
        this.liveDot = liveDot;
        this.networkText = networkText;
        this.openGlView = openGlView;
        this.publishButton = publishButton;
        this.scorePanels = scorePanels;
        this.scorePanelsRoot = scorePanelsRoot;
        this.scoreSyncText = scoreSyncText;
        this.settingsButton = settingsButton;
        this.statusText = statusText;
    }
}
