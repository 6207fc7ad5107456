/*
 * Saves the stream settings dialog when its button is pressed. It reads resolution and frame rate
 * from radio buttons, takes the bitrate from a table by the selected index, and writes them to one
 * of two sets of preference keys. When a set-count choice exists and differs from the current one,
 * it resizes the activity's per-set score arrays, redraws the scoreboard and saves the live score.
 * It always ends with a message that the settings apply from the next stream start.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

public final class StreamSettingsListener implements DialogInterface.OnClickListener {

    public final RadioButton res1080Radio;
    public final RadioButton fps60Radio;
    public final ScoreboardActivity activity;
    public final SharedPreferences prefs;
    /**
     * Bitrate table. bitrateIdx.element must be a valid index into it, or the save throws
     * ArrayIndexOutOfBoundsException before anything is written.
     */
    public final int[] bitrateValues;
    /**
     * A mutable holder that is read at click time, so changes made to its element after
     * construction are picked up here.
     */
    public final Ref.IntRef bitrateIdx;
    public final CheckBox adaptiveCheck;
    /**
     * Holder for the five-sets radio button. Its element may be null, and then the set count is
     * left unchanged.
     */
    public final Ref.ObjectRef sets5Radio;

    public StreamSettingsListener(RadioButton res1080Radio, RadioButton fps60Radio, ScoreboardActivity activity, SharedPreferences prefs, int[] bitrateValues, Ref.IntRef bitrateIdx, CheckBox adaptiveCheck, Ref.ObjectRef sets5Radio) {
        this.res1080Radio = res1080Radio;
        this.fps60Radio = fps60Radio;
        this.activity = activity;
        this.prefs = prefs;
        this.bitrateValues = bitrateValues;
        this.bitrateIdx = bitrateIdx;
        this.adaptiveCheck = adaptiveCheck;
        this.sets5Radio = sets5Radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CompoundButton  res1080Radio_2 = this.res1080Radio;

        CompoundButton  fps60Radio_2 = this.fps60Radio;

        ScoreboardActivity activity_2 = this.activity;

        SharedPreferences prefs_2 = this.prefs;

        int[] bitrateValues_2 = this.bitrateValues;

        Ref.IntRef bitrateIdx_2 = this.bitrateIdx;

        CompoundButton  adaptiveCheck_2 = this.adaptiveCheck;

        Ref.ObjectRef sets5Radio_2 = this.sets5Radio;

        // Any state other than 1080 checked counts as 720, and any state other than 60 checked
        // counts as 30.
        String resolution = res1080Radio_2.isChecked() ? "1080" : "720";

        int fps = fps60Radio_2.isChecked() ? 60 : 30;

        // While managedNode, values go to the node_stream_* keys and the adaptive flag is not saved.
        // Otherwise the stream_* keys and adaptive_bitrate are written.
        if (activity_2.managedNode) {
            prefs_2.edit().putString("node_stream_res", resolution).putInt("node_stream_fps", fps).putInt("node_stream_bitrate", bitrateValues_2[bitrateIdx_2.element]).apply();
        } else {
            prefs_2.edit().putString("stream_res", resolution).putInt("stream_fps", fps).putInt("stream_bitrate", bitrateValues_2[bitrateIdx_2.element]).putBoolean("adaptive_bitrate", adaptiveCheck_2.isChecked()).apply();
        }

        RadioButton  radioButton = (RadioButton) sets5Radio_2.element;

        if (radioButton != null) {
            // Checked means 5 sets, unchecked means 3. Nothing below runs when the count equals
            // maxSets.
            int setCount = radioButton.isChecked() ? 5 : 3; // sets5Radio.isChecked()

            if (setCount != activity_2.maxSets) { // maxSets

                // Arrays.copyOf keeps existing scores up to the new length. Going from 3 to 5 pads
                // sets 4 and 5 with 0; going from 5 to 3 drops them.
                int[] homeCopy = Arrays.copyOf(activity_2.homeScores, setCount); // homeScores
                Intrinsics.checkNotNullExpressionValue(homeCopy, "copyOf(...)");
                activity_2.homeScores = homeCopy;


                int[] awayCopy = Arrays.copyOf(activity_2.awayScores, setCount); // awayScores

                Intrinsics.checkNotNullExpressionValue(awayCopy, "copyOf(...)");
                activity_2.awayScores = awayCopy;
                activity_2.maxSets = setCount; // maxSets
                // Clamped so currentSet stays a valid index into the resized arrays. For example,
                // currentSet 4 with 3 sets becomes 2.
                activity_2.currentSet = RangesKt.coerceIn(activity_2.currentSet, 0, setCount - 1); // currentSet

                // The arrays, maxSets and currentSet are all updated before the redraw and save,
                // so both see the new shape.
                activity_2.refreshScoreboardDisplay();
                activity_2.persistLiveScore();
            }
        }
        activity_2.showMessage("Stream settings saved — takes effect on next stream start");
    }
}
