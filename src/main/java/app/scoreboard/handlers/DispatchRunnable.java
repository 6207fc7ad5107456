/*
 * Runs one of three deferred actions chosen by kind, taking its inputs from three untyped slots.
 * Kind 0 paints a publish state onto the managed-event screen: a label and colour picked from the
 * state, the detail text, the live dot and the bytes-sent text. Kinds 1 and 2 post a JSON score
 * through BoxScoreClient on whichever thread calls run(). They then queue a follow-up runnable
 * with the result on the owning activity's UI thread.
 */
package app.scoreboard.handlers;

import android.util.Pair;
import android.view.View;

import app.boxscore.BoxResult;
import app.boxscore.BoxScoreClient;
import app.tasks.TaskRunnable;
import app.ui.binding.ScoreboardBinding;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.gson.JsonObject;

import kotlin.NoWhenBranchMatchedException;

// kind selects which deferred action this instance runs.
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 2 pick a case, and any other value does nothing. The three Object slots are
     * cast differently per case, so what each slot must
     * hold depends on kind.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * For kind 0, pass the publish state, the activity and the detail string in that order. For
     * kind 2, pass the client, the JSON and the ScoreboardActivity.
     */
    public DispatchRunnable(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ManagedEventActivity.PublishState state = (ManagedEventActivity.PublishState) this.primary;
                ManagedEventActivity activity = (ManagedEventActivity) this.secondary;
                String detail = (String) this.tertiary;
                Pair<String, Integer> labelAndColor;
                // A null state makes this switch throw NullPointerException. A state with no case
                // here throws NoWhenBranchMatchedException, so any new state needs a case added.
                switch (state) {
                    case READY:
                        Integer num = -4800308;
                        labelAndColor = new Pair<>("READY", num);
                        break;
                    case CONNECTING:
                        Integer num2 = -1854655;
                        labelAndColor = new Pair<>("CONNECTING…", num2);
                        break;
                    case LIVE:
                        Integer num3 = -8531040;
                        labelAndColor = new Pair<>("LIVE", num3);
                        break;
                    case FAILED:
                        Integer num4 = -1750963;
                        labelAndColor = new Pair<>("NOT SENDING", num4);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                String str = labelAndColor.first;
                int color = labelAndColor.second;
                ScoreboardBinding binding = activity.binding;
                // 0 is View.VISIBLE and 8 is View.GONE, so the live dot shows only while the state
                // is LIVE.
                int visibility = 0;
                binding.bigStateText.setText(str);
                ScoreboardBinding binding2 = activity.binding;
                binding2.bigStateText.setTextColor(color);
                ScoreboardBinding binding3 = activity.binding;
                // The status text reuses the FAILED label colour on failure and the READY label
                // colour for every other state, including CONNECTING and LIVE.
                binding3.statusText.setTextColor(state == ManagedEventActivity.PublishState.FAILED ? -1750963 : -4800308);
                ScoreboardBinding binding4 = activity.binding;
                binding4.statusText.setText(detail);
                ScoreboardBinding binding5 = activity.binding;
                View view = binding5.liveDot;
                if (state != ManagedEventActivity.PublishState.LIVE) {
                    visibility = 8;
                }
                view.setVisibility(visibility);
                // Outside LIVE the byte counter is blanked. While LIVE it keeps whatever text it
                // already had.
                if (state != ManagedEventActivity.PublishState.LIVE) {
                    ScoreboardBinding binding6 = activity.binding;
                    binding6.bytesSentText.setText("");
                    return;
                }
                return;
            }
            case 1: {
                BoxScoreClient client = (BoxScoreClient) this.primary;
                JsonObject json = (JsonObject) this.tertiary;
                ManagedEventActivity activity = (ManagedEventActivity) this.secondary;
                // The result is handed to the UI thread through a TaskRunnable with kind 2.
                BoxResult result = client.postScore(json);
                activity.runOnUiThread(new TaskRunnable(result, 2, activity));
                return;
            }
            case 2: {
                BoxScoreClient client = (BoxScoreClient) this.primary;
                // The slot order differs from kind 1: here the JSON sits in secondary and the
                // activity in tertiary.
                JsonObject json = (JsonObject) this.secondary;
                ScoreboardActivity activity = (ScoreboardActivity) this.tertiary;
                BoxResult result = client.postScore(json);
                activity.runOnUiThread(new ScoreSendRunnable(activity, result, 0));
                return;
            }
        }
    }

    /**
     * Fills the kind-1 slots to match the casts in case 1: the JSON goes to tertiary and the
     * activity to secondary.
     */
    public DispatchRunnable(BoxScoreClient client, JsonObject json, ManagedEventActivity activity) {
        this.kind = 1;
        this.primary = client;
        this.tertiary = json;
        this.secondary = activity;
    }
}
