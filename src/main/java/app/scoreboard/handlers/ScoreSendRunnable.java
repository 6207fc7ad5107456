/*
 * Applies a reply from the scoreboard box to ScoreboardActivity. Mode 0 handles the answer to a
 * sent score and sets the centre label. Any other mode handles a polled state: it counts
 * consecutive failures, reports the link status, and applies the remote score when one arrives.
 * Both modes change the activity's counters and label directly.
 */
package app.scoreboard.handlers;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.gson.JsonObject;

import app.ui.binding.StreamScreenBinding;
import app.boxscore.BoxResult;

import kotlin.jvm.internal.Intrinsics;

public final class ScoreSendRunnable implements Runnable {

    /**
     * 0 for the reply to a sent score; any other value for a polled state.
     */
    public final int mode;
    public final ScoreboardActivity activity;
    public final BoxResult result;

    public ScoreSendRunnable(ScoreboardActivity scoreboardActivity, BoxResult boxResult, int mode) {
        this.mode = mode;
        this.activity = scoreboardActivity;
        this.result = boxResult;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ScoreboardActivity activity = this.activity;
                BoxResult boxResult = this.result;
                // Decremented before the result is checked, so every reply, failed or not, takes
                // one off the pending count.
                activity.pendingRequests.decrementAndGet(); // pendingRequests
                if (!boxResult.ok) {

                    StreamScreenBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding.centerLabelView.setText("SCORE NOT SENT");
                    return;
                }


                StreamScreenBinding binding2_2 = activity.binding;
                if (binding2_2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding2_2.centerLabelView.setText("SCORE → BOX");


                // A successful reply may carry no state. In that case only the label changes.
                JsonObject jsonObject = boxResult.state;
                if (jsonObject != null) {
                    activity.applyRemoteScore(jsonObject);
                }
                return;
            default:
                ScoreboardActivity scoreboardActivity = this.activity;
                BoxResult boxResult_2 = this.result;
                JsonObject jsonObject_2 = boxResult_2.state;

                // Reset to false before the reply is examined, on every path.
                scoreboardActivity.isBusy.set(false); // isBusy
                if (!boxResult_2.ok || jsonObject_2 == null) {
                    // Here consecutiveFailures counts consecutive failed replies.
                    int previous = scoreboardActivity.consecutiveFailures;
                    int failures = previous + 1;
                    scoreboardActivity.consecutiveFailures = failures;
                    // The label changes only when the count reaches exactly 2, so a third or later
                    // failure leaves it as it is. everAnswered picks between the check-address
                    // warning and the not-answering text.
                    if (failures == 2) {
                        StreamScreenBinding binding4 = scoreboardActivity.binding;
                        if (binding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        binding4.centerLabelView.setText(!scoreboardActivity.everAnswered ?
                                "BOX NEVER ANSWERED — CHECK ADDRESS" :
                                "BOX NOT ANSWERING");
                        return;
                    }
                    return;
                }
                // The first good reply shows SCORE LINK OK. A later good reply after two or more
                // failures shows BOX BACK. Otherwise the label is left alone.
                if (!scoreboardActivity.everAnswered) {
                    scoreboardActivity.everAnswered = true;

                    StreamScreenBinding binding2 = scoreboardActivity.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.centerLabelView.setText("SCORE LINK OK");

                } else if (scoreboardActivity.consecutiveFailures >= 2) {


                    StreamScreenBinding binding3 = scoreboardActivity.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.centerLabelView.setText("BOX BACK");
                }
                // Reset on every good reply, so the next failure counts from one again.
                scoreboardActivity.consecutiveFailures = 0;

                scoreboardActivity.applyRemoteScore(jsonObject_2);
                return;
        }
    }
}
