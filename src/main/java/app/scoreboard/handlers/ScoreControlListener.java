/*
 * Handles clicks on the managed-event screen, with action choosing the behaviour. Most actions
 * adjust the baseball count held in the activity's MatchScore, clamping it to a fixed range. They
 * then redraw the score and send it. Action 9 toggles camera publishing: it stops an active
 * stream, or it checks permissions and the URL, saves the settings and prepares video and audio.
 * It then starts the stream and schedules a connect timeout and a status poller on the main
 * handler. The remaining actions step the set or the court, or close the screen.
 */
package app.scoreboard.handlers;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;
import com.pedro.library.base.Camera2Base;

import app.sports.BaseballState;
import app.boxscore.MatchScore;
import androidx.core.app.ActivityCompat;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/** Click handler for the managed-event screen's buttons, selected by action. */
public final class ScoreControlListener implements View.OnClickListener {
    /**
     * Values 0 to 13 each have their own branch. Every other value falls into the default branch,
     * which removes an out.
     */
    public final int action;
    public final ManagedEventActivity activity;

    public ScoreControlListener(ManagedEventActivity activity, int i1) {
        this.action = i1;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        // Floor stored when a run count would go negative, in cases 1 and 11.
        int minRuns = 0;
        ManagedEventActivity managedEventActivity = this.activity;
        switch (action) {
            case 0: {
                // Fails at once if no activity reference was supplied.
                Intrinsics.checkNotNullParameter(managedEventActivity, "this$0");
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    // Moves the set back one step, then refreshes the display before sending the
                    // score, the same order every score branch uses.
                    score.changeSet(-1);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                } else {
                    // A null score means the field was never set, so this throws
                    // UninitializedPropertyAccessException and the following throw null is never
                    // reached. Every score branch below ends the same way.
                    Intrinsics.throwUninitializedPropertyAccessException("score");
                    throw null;
                }
            }
            case 1: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // Removing a run never goes below zero: 0 − 1 = −1 fails the check, so minRuns
                    // (0) is stored instead.
                    int runs = stats.awayRuns - 1;
                    stats.awayRuns = runs >= 0 ? runs : minRuns;
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(managedEventActivity, "this$0");
                // Only steps the court. This branch does not call updateScoreDisplay or sendScore
                // itself.
                managedEventActivity.stepCourt(-1);
                return;
            }
            case 3: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // The inning stays within 1..30, so 30 + 1 stays 30. A new inning also clears
                    // balls, strikes and outs.
                    stats.inning = RangesKt.coerceIn(stats.inning + 1, 1, 30);
                    stats.balls = 0;
                    stats.strikes = 0;
                    stats.outs = 0;
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 4: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // Going back an inning stops at 1, since 1 − 1 = 0 is raised to 1. Unlike case
                    // 3, this leaves the count as it is.
                    stats.inning = RangesKt.coerceIn(stats.inning - 1, 1, 30);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 5: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // Switching halves clears the count as a new inning does, but leaves the
                    // inning number unchanged.
                    stats.isTop = !stats.isTop;
                    stats.balls = 0;
                    stats.strikes = 0;
                    stats.outs = 0;
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 6: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // Balls stay within 0..3, so a fourth ball leaves the count at 3 rather than
                    // resetting it.
                    stats.balls = RangesKt.coerceIn(stats.balls + 1, 0, 3);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 7: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // Clamped at 0, so removing a ball from an empty count keeps 0.
                    stats.balls = RangesKt.coerceIn(stats.balls - 1, 0, 3);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 8: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // Strikes stay within 0..2: at 2, another strike keeps 2 and nothing else
                    // changes.
                    stats.strikes = RangesKt.coerceIn(stats.strikes + 1, 0, 2);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 9: {
                // This handler later schedules both the connect timeout and the status poller.
                Handler handler = managedEventActivity.mainHandler;
                // A tap while publishing stops the stream instead of starting another one.
                if (managedEventActivity.publishing) {
                    managedEventActivity.stopPublishing();
                    return;
                } else if (!managedEventActivity.hasCameraPermissions()) {
                    // The failure status is shown and permission is requested, but nothing starts
                    // on this tap, so the user must tap again after granting.
                    managedEventActivity.showStatus(ManagedEventActivity.PublishState.FAILED, "Camera and microphone are required — NOTHING WAS SENT. Grant them in Android Settings → Apps → PlayCam → Permissions.");
                    ActivityCompat.requestPermissions(managedEventActivity, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 4021);
                    return;
                } else {
                    // Surrounding whitespace is trimmed, so a URL made only of spaces counts as
                    // empty.
                    String url = StringsKt.trim((CharSequence) managedEventActivity.publishUrl).toString();
                    if (url.length() == 0) {
                        managedEventActivity.showStatus(ManagedEventActivity.PublishState.FAILED, "No box address — scan the court code again");
                        return;
                    }
                    // The settings are saved before the encoder is prepared, so they persist even
                    // when preparing fails. apply() writes them asynchronously.
                    managedEventActivity.getSharedPreferences("managed_event", 0).edit().putString("publish_url", url).putInt("res_idx", managedEventActivity.resolutionIndex).putInt("fps_idx", managedEventActivity.fpsIndex).putInt("bitrate_mbps", managedEventActivity.bitrateMbps).apply();
                    // resolutionIndex and fpsIndex select entries from the activity's lists, and
                    // an index outside a list throws here.
                    Pair size = (Pair) managedEventActivity.resolutions.get(managedEventActivity.resolutionIndex);
                    int width = ((Number) size.getFirst()).intValue();
                    int height = ((Number) size.getSecond()).intValue();
                    int fps = ((Number) managedEventActivity.fpsOptions.get(managedEventActivity.fpsIndex)).intValue();
                    // bitrateMbps is multiplied by 1,000,000. For example, 4 gives 4,000,000, the
                    // figure later logged with the "bps" suffix.
                    int bitrate = managedEventActivity.bitrateMbps * 1000000;
                    Object videoResult;
                    // Any exception, including the uninitialized-camera throw inside the try, is
                    // caught and turned into a failure that is then treated as false. A crash in
                    // prepareVideo is therefore reported as an encode failure.
                    try {
                        Camera2Base base = managedEventActivity.camera;
                        if (base != null) {
                            videoResult = Boolean.valueOf(base.prepareVideo(width, height, fps, bitrate, 2, 0));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("camera");
                            throw null;
                        }
                    } catch (Throwable error) {
                        videoResult = ResultKt.createFailure(error);
                    }
                    if (videoResult instanceof Result.Failure) {
                        videoResult = Boolean.FALSE;
                    }
                    boolean videoOk = ((Boolean) videoResult).booleanValue();
                    Object audioResult;
                    // Audio is prepared even when video has already failed. Both results are
                    // checked together below.
                    try {
                        Camera2Base base2 = managedEventActivity.camera;
                        if (base2 != null) {
                            audioResult = Boolean.valueOf(base2.prepareAudio(128000, 48000, true));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("camera");
                            throw null;
                        }
                    } catch (Throwable error) {
                        audioResult = ResultKt.createFailure(error);
                    }
                    if (audioResult instanceof Result.Failure) {
                        audioResult = Boolean.FALSE;
                    }
                    boolean audioOk = ((Boolean) audioResult).booleanValue();
                    if (videoOk && audioOk) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("startStream URL >>>");
                        sb.append(url);
                        sb.append("<<<  ");
                        sb.append(width);
                        sb.append("x");
                        sb.append(height);
                        sb.append("@");
                        sb.append(fps);
                        sb.append(" ");
                        sb.append(bitrate);
                        sb.append("bps H264/AAC");
                        Log.i("ManagedEvent", sb.toString());
                        // The network check runs on its own thread. It starts before startStream
                        // and is not waited for.
                        new Thread(new ManagedEventNetworkCheckRunnable(url, managedEventActivity, 0)).start();
                        Object startResult;
                        try {
                            Camera2Base base3 = managedEventActivity.camera;
                            if (base3 != null) {
                                base3.startStream(url);
                                startResult = Unit.INSTANCE;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("camera");
                                throw null;
                            }
                        } catch (Throwable error) {
                            startResult = ResultKt.createFailure(error);
                        }
                        // Only a thrown exception counts as a start failure. In that case
                        // publishing stays false and no timers are scheduled.
                        Throwable startError = startResult instanceof Result.Failure ? ((Result.Failure) startResult).exception : null;
                        if (startError != null) {
                            managedEventActivity.showStatus(ManagedEventActivity.PublishState.FAILED, "Could not start: " + startError.getMessage());
                            Log.e("ManagedEvent", "startStream threw", startError);
                            return;
                        }
                        managedEventActivity.publishing = true;
                        // Cleared so that the new stream starts out marked as not yet flowing.
                        managedEventActivity.bytesFlowing = false;
                        managedEventActivity.updatePublishButton();
                        managedEventActivity.showStatus(ManagedEventActivity.PublishState.CONNECTING, "Opening a connection to the box…");
                        managedEventActivity.cancelPendingTasks();
                        ManagedEventRunnable connectTimeout = new ManagedEventRunnable(managedEventActivity, 0);
                        // Posted to fire 6000 ms after the stream starts. The reference is kept in
                        // timeoutTask.
                        handler.postDelayed(connectTimeout, 6000);
                        managedEventActivity.timeoutTask = connectTimeout;
                        // Any earlier poller is removed first, so only one status ticker stays
                        // queued on the handler.
                        ManagedEventRunnable oldPoller = managedEventActivity.statusTicker;
                        if (oldPoller != null) {
                            handler.removeCallbacks(oldPoller);
                        }
                        // The first status poll runs 2500 ms after the start.
                        ManagedEventRunnable poller = new ManagedEventRunnable(managedEventActivity, 2);
                        handler.postDelayed(poller, 2500);
                        managedEventActivity.statusTicker = poller;
                        return;
                    }
                    // Reached when either prepare call returned false or threw. The message names
                    // the chosen resolution label and fps.
                    managedEventActivity.showStatus(ManagedEventActivity.PublishState.FAILED, "This phone can't encode " + ((String) managedEventActivity.resolutionLabels.get(managedEventActivity.resolutionIndex)) + " @ " + fps + "fps — NOTHING WAS SENT. Step the resolution down and try again.");
                    Log.e("ManagedEvent", "prepare failed video=" + videoOk + " audio=" + audioOk + " " + width + "x" + height + "@" + fps + " " + bitrate + "bps");
                    return;
                }
            }
            case 10: {
                Intrinsics.checkNotNullParameter(managedEventActivity, "this$0");
                // finish() is called directly, and this branch does not call stopPublishing
                // itself.
                managedEventActivity.finish();
                return;
            }
            case 11: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    int runs = stats.homeRuns + 1;
                    // Uses the same zero floor as case 1. After an increment, it only applies if
                    // homeRuns + 1 overflows past Integer.MAX_VALUE to a negative value.
                    stats.homeRuns = runs >= 0 ? runs : minRuns;
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 12: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    stats.strikes = RangesKt.coerceIn(stats.strikes - 1, 0, 2);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            case 13: {
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    // Outs stay within 0..2, so a third out keeps 2. It neither ends the half nor
                    // clears the count.
                    stats.outs = RangesKt.coerceIn(stats.outs + 1, 0, 2);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
            default: {
                // Any action not matched above, not only 14, removes an out, stopping at 0.
                MatchScore score = managedEventActivity.score;
                if (score != null) {
                    BaseballState stats = score.pointStats;
                    stats.outs = RangesKt.coerceIn(stats.outs - 1, 0, 2);
                    managedEventActivity.updateScoreDisplay();
                    managedEventActivity.sendScore();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("score");
                throw null;
            }
        }
    }
}
