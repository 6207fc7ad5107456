/*
 * Copies the dialog's choices into the activity's fields, saves them under the "managed_event"
 * preferences and refreshes the court label. It then decides how to update the stream and the
 * status line. The publishing flag is read once at the start, so the whole handler acts on the
 * state the activity had when the button was pressed.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;
import com.pedro.library.base.Camera2Base;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Positive button of the publishing settings dialog: reads back the URL,
 * resolution, FPS and bitrate, persists them, applies a changed bitrate on
 * the fly while publishing and refreshes the status line.
 */
public final class ManagedEventPublishListener implements DialogInterface.OnClickListener {
    public final ManagedEventActivity activity;
    public final EditText urlInput;
    /**
     * Radio buttons in display order; the position of the checked one becomes the stored index.
     */
    public final ArrayList resButtons;
    public final ArrayList fpsButtons;
    /**
     * Holds the bitrate in Mbps chosen in the dialog, shared with the dialog code as a mutable
     * reference.
     */
    public final Ref.IntRef bitrateOption;

    public ManagedEventPublishListener(ManagedEventActivity activity, EditText urlInput, ArrayList resButtons, ArrayList fpsButtons, Ref.IntRef bitrateOption) {
        this.activity = activity;
        this.urlInput = urlInput;
        this.resButtons = resButtons;
        this.fpsButtons = fpsButtons;
        this.bitrateOption = bitrateOption;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ManagedEventActivity activity = this.activity;
        boolean publishing = activity.publishing;
        Editable text = this.urlInput.getText();
        String raw;
        String trimmed;
        if (text != null && (raw = text.toString()) != null) {
            trimmed = StringsKt.trim((CharSequence) raw).toString();
        } else {
            trimmed = null;
        }
        // Missing text gives an empty URL rather than null, and surrounding spaces are removed.
        activity.publishUrl = trimmed == null ? "" : trimmed;
        // Scores follow the new address.
        activity.boxClient = null;

        ArrayList resButtons = this.resButtons;
        int resCount = resButtons.size();
        int resIndex = 0;
        int position = 0;
        // Finds the first checked button. For [off, on, off] the loop stops with resIndex 1; with
        // none checked it ends at -1, which is stored as 0.
        while (true) {
            if (position >= resCount) {
                resIndex = -1;
                break;
            }
            Object button = resButtons.get(position);
            position++;
            if (((RadioButton) button).isChecked()) {
                break;
            }
            resIndex++;
        }
        activity.resolutionIndex = resIndex < 0 ? 0 : resIndex;

        ArrayList fpsButtons = this.fpsButtons;
        int fpsCount = fpsButtons.size();
        int fpsIndex = -1;
        int counter = 0;
        int fpsPosition = 0;
        // Same search as above for the frame rate; no checked button also falls back to index 0.
        while (fpsPosition < fpsCount) {
            Object button = fpsButtons.get(fpsPosition);
            fpsPosition++;
            if (((RadioButton) button).isChecked()) {
                fpsIndex = counter;
                break;
            }
            counter++;
        }
        activity.fpsIndex = fpsIndex < 0 ? 0 : fpsIndex;

        int selectedBitrate = this.bitrateOption.element;
        // The comparison must happen before bitrateMbps is overwritten, or a change could never be
        // detected.
        boolean bitrateChanged = selectedBitrate != activity.bitrateMbps;
        activity.bitrateMbps = selectedBitrate;
        // The fields set above are what the rest of this handler reads; the preference write
        // itself is applied asynchronously.
        activity.getSharedPreferences("managed_event", 0)
                .edit()
                .putString("publish_url", activity.publishUrl)
                .putInt("res_idx", activity.resolutionIndex)
                .putInt("fps_idx", activity.fpsIndex)
                .putInt("bitrate_mbps", activity.bitrateMbps)
                .apply();
        activity.updateCourtLabel();

        if (publishing && bitrateChanged) {
            try {
                Camera2Base camera = activity.camera;
                // The encoder takes bits per second, so 6 Mbps becomes 6,000,000. A failure here
                // is swallowed and the new value stays saved. This handler only stores the
                // resolution and frame rate.
                camera.setVideoBitrateOnFly(activity.bitrateMbps * 1_000_000);
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }
        }

        if (publishing) {
            activity.showStatus(ManagedEventActivity.PublishState.LIVE, activity.getStatusSummary());
        } else {
            // When getPrefixWarning returns null, the idle status reads "Ready — tap PUBLISH".
            String warning = activity.getPrefixWarning();
            activity.showStatus(ManagedEventActivity.PublishState.READY, warning == null ? "Ready — tap PUBLISH" : warning);
        }
    }
}
