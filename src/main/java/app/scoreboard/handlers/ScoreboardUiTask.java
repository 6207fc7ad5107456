/*
 * Runs one of nineteen ScoreboardActivity actions, chosen by the mode given with the activity when
 * the task is built; modes 0 to 17 each have a case and every other value falls to the default.
 * The cases cover the stream status label and its buttons, the managed-node button layout, pausing
 * and resuming replay recording, starting the camera preview, automatic go-live and reconnects,
 * and a one-time archive notice. Several cases share activity fields: case 11 sets wantsLive and
 * reconnectAttempts, which case 14 reads; streamState drives cases 0 and 15; and managedNode gates
 * cases 7, 8 and 10.
 */
package app.scoreboard.handlers;

import android.util.Log;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.pedro.library.base.Camera2Base;

import app.recording.RecordingState;
import app.recording.ReplayBufferManager;
import app.ui.binding.StreamScreenBinding;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ScoreboardUiTask implements Runnable {
    public final ScoreboardActivity activity;
    public final int mode;

    public ScoreboardUiTask(ScoreboardActivity scoreboardActivity, int i) {
        this.mode = i;
        this.activity = scoreboardActivity;
    }

    public final void run() {
        int mode = this.mode;
        ScoreboardActivity activity = this.activity;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String statusText;
                // Case 0 shows the stream state in seekLabelView. For reconnecting and failed,
                // statusDetail is shown when it is set, and the state's own string otherwise.
                switch (activity.streamState) {
                    case IDLE:
                        statusText = activity.getString(R.string.stream_status_idle);
                        break;
                    case CONNECTING:
                        statusText = activity.getString(R.string.stream_status_connecting);
                        break;
                    case LIVE:
                        statusText = activity.getString(R.string.stream_status_live);
                        break;
                    case RECONNECTING:
                        statusText = activity.statusDetail;
                        if (statusText == null) {
                            statusText = activity.getString(R.string.stream_status_reconnecting);
                            Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                            break;
                        }
                        break;
                    case FAILED:
                        statusText = activity.statusDetail;
                        if (statusText == null) {
                            statusText = activity.getString(R.string.stream_status_failed);
                            Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                            break;
                        }
                        break;
                    case STOPPING:
                        statusText = activity.getString(R.string.stream_status_stopping);
                        break;
                    default:
                        // Any StreamState value without a case above throws
                        // NoWhenBranchMatchedException, so a new state needs its own case in this
                        // switch.
                        throw new NoWhenBranchMatchedException();
                }

                // checkNotNull throws if statusText is null; every case above assigns either a
                // string resource or a non-null statusDetail.
                Intrinsics.checkNotNull(statusText);
                StreamScreenBinding streamScreenBinding = activity.binding;
                // throwUninitializedPropertyAccessException always throws, so the null assignment
                // never runs. The same pattern before each use of binding and rtmpCamera makes the
                // task fail at once if the field was never set.
                if (streamScreenBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding = null;
                }
                streamScreenBinding.seekLabelView.setText(statusText);
                return;
            // Case 1 attaches the overlay with false and then schedules the debounce, the same
            // pair that case 9 runs after a successful preview start.
            case 1:
                activity.attachOverlay(false);
                activity.scheduleDebounce();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Case 2 acts only when broadcastStartMs is non-zero. The field is zeroed before
                // endSession, so a repeated post cannot end the session twice.
                if (activity.broadcastStartMs != 0) {
                    Log.i("ScoreboardActivity", "Terminal failure — closing this camera's timeline; score, names and match kept");
                    activity.broadcastStartMs = 0L;
                    activity.endSession();
                    return;
                }
                return;
            case 3:
                // Case 3 copies the static backPressEnabled flag onto the activity's back
                // callback; when no callback is registered, nothing changes.
                OnBackPressedCallback backCallback = activity.backPressCallback;
                if (backCallback != null) {
                    backCallback.setEnabled(ScoreboardActivity.backPressEnabled);
                    return;
                }
                return;
            case 4:
                // Cases 4 and 5 pass straight through to addBookmark and discardClip.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.addBookmark();
                return;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.discardClip();
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Case 6 stops only while a stream is active, so a post that arrives after the
                // stream has ended does nothing.
                if (activity.isStreamActive()) {
                    activity.stopStreamSilently();
                    return;
                }
                return;
            case 7:
                // Case 7 pauses replay recording only on a node that is not managed, and only when
                // the recorder is neither stopped nor already paused, so a repeated pause request
                // is ignored.
                if (!activity.managedNode && activity.getReplayManager().state != RecordingState.STOPPED && activity.getReplayManager().state != RecordingState.PAUSED) {
                    activity.getReplayManager().pauseRecording();
                    return;
                }
                return;
            case 8:
                // Case 8 resumes only from PAUSED on an unmanaged node, and not while
                // suspendedForReplay is set, so a pause marked as suspended for replay is not
                // lifted here.
                if (!activity.managedNode && activity.getReplayManager().state == RecordingState.PAUSED) {
                    ReplayBufferManager replayManager = activity.getReplayManager();
                    // The manager is fetched once into replayManager, so the second PAUSED test
                    // and startRecording act on the same object.
                    if (replayManager.state == RecordingState.PAUSED && !replayManager.suspendedForReplay) {
                        replayManager.startRecording();
                        return;
                    }
                    return;
                }
                return;
            case 9:
                // Case 9 starts the camera preview at most once: an existing preview ends the
                // case, encoders must be prepared before startPreview, and both kinds of failure
                // are reported through showMessage instead of being thrown.
                Camera2Base camera2Base = activity.rtmpCamera;
                if (camera2Base == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                    camera2Base = null;
                }
                if (camera2Base.isOnPreview()) {
                    return;
                }
                // A false return ends the case before startPreview, so a preview never starts
                // without prepared encoders.
                if (!activity.prepareEncoders()) {
                    Log.e("ScoreboardActivity", "prepareEncoders failed before startPreview");
                    activity.showMessage("Could not prepare camera/audio encoders");
                    return;
                }
                try {
                    Camera2Base camera2Base2 = activity.rtmpCamera;
                    if (camera2Base2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                        camera2Base2 = null;
                    }
                    camera2Base2.startPreview();
                    Log.i("ScoreboardActivity", "startPreview invoked");
                    // The overlay is attached and the debounce scheduled only after startPreview
                    // returns; an exception skips both and its message is shown.
                    activity.attachOverlay(false);
                    activity.scheduleDebounce();
                    return;
                } catch (Exception e) {
                    Log.e("ScoreboardActivity", "startPreview failed", e);
                    activity.showMessage("Preview start failed: " + e.getMessage());
                    return;
                }
            case 10:
                // Case 10 hides goLiveButton and lays out the other controls by managedNode. On a
                // managed node, centerLabelView shows while retry, volume, mute and fullscreen are
                // hidden. Otherwise centerLabelView hides, retry, volume and mute show, and
                // fullscreen shows only when the sport offers clip discard.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                StreamScreenBinding streamScreenBinding2 = activity.binding;
                if (streamScreenBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding2 = null;
                }
                streamScreenBinding2.goLiveButton.setVisibility(View.GONE);
                StreamScreenBinding streamScreenBinding3 = activity.binding;
                if (streamScreenBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding3 = null;
                }
                streamScreenBinding3.centerLabelView.setVisibility(activity.managedNode ? View.VISIBLE : View.GONE);
                // One visibility value serves the three buttons that always follow the non-managed
                // layout.
                int visibility = activity.managedNode ? View.GONE : View.VISIBLE;
                StreamScreenBinding streamScreenBinding4 = activity.binding;
                if (streamScreenBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding4 = null;
                }
                streamScreenBinding4.retryButton.setVisibility(visibility);
                StreamScreenBinding streamScreenBinding5 = activity.binding;
                if (streamScreenBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding5 = null;
                }
                streamScreenBinding5.volumeButton.setVisibility(visibility);
                StreamScreenBinding streamScreenBinding6 = activity.binding;
                if (streamScreenBinding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding6 = null;
                }
                streamScreenBinding6.fullscreenButton.setVisibility(!activity.managedNode && activity.sport.getOffersClipDiscard() ? View.VISIBLE : View.GONE);
                StreamScreenBinding streamScreenBinding7 = activity.binding;
                if (streamScreenBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding7 = null;
                }
                streamScreenBinding7.muteMicButton.setVisibility(visibility);
                return;
            case 11:
                boolean shouldGoLive = false;
                // Case 11 goes live only when the activity is neither finishing nor destroyed, no
                // stream is active and every permission is granted; if any test fails, nothing
                // changes.
                if (!activity.isFinishing() && !activity.isDestroyed() && !activity.isStreamActive() && activity.hasAllPermissions()) {
                    shouldGoLive = true;
                }
                if (shouldGoLive) {
                    // The log line records whether a reset will run before this go-live.
                    Log.i("ScoreboardActivity", "Auto go-live from remote wake (reset=" + activity.autoGoLiveReset + ")");
                    if (activity.autoGoLiveReset) {
                        activity.resetState();
                    }
                    // Case 14 checks wantsLive before any reconnect attempt.
                    activity.wantsLive = true;
                    // The flags are set after resetState, so they end with these values whatever
                    // resetState did to them. The attempt counter restarts at zero for this fresh
                    // start.
                    activity.reconnectAttempts = 0;
                    activity.adBreakPending = false;
                    ScoreboardActivity.startStreaming(activity);
                    return;
                }
                return;
            case 12:
                // Cases 12, 13, 16 and 17 each make a single activity call with no condition.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setAdStatus(0, null);
                return;
            case 13:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshStatus();
                return;
            case 14:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Case 14 reconnects only while wantsLive is set. The camera is restarted before
                // the stream starts, and the label carries the current attempt count.
                if (activity.wantsLive) {
                    // With reconnectAttempts at 3, the label reads "Reconnect attempt 3"; this
                    // case reads the counter but does not change it.
                    activity.restartCamera(true);
                    activity.startStream("Reconnect attempt " + activity.reconnectAttempts);
                    return;
                }
                return;
            case 15:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Case 15: connecting, reconnecting and stopping show only seekLabelView. LIVE
                // shows only cancelRetryButton, and any other state shows fastForwardButton (FAILED
                // keeps seekLabelView too, so its failure text is seen).
                switch (activity.streamState) {
                    case CONNECTING:
                    case RECONNECTING:
                    case STOPPING:
                        StreamScreenBinding streamScreenBinding8 = activity.binding;
                        if (streamScreenBinding8 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding8 = null;
                        }
                        streamScreenBinding8.fastForwardButton.setVisibility(View.GONE);
                        StreamScreenBinding streamScreenBinding9 = activity.binding;
                        if (streamScreenBinding9 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding9 = null;
                        }
                        streamScreenBinding9.cancelRetryButton.setVisibility(View.GONE);
                        StreamScreenBinding streamScreenBinding10 = activity.binding;
                        if (streamScreenBinding10 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding10 = null;
                        }
                        streamScreenBinding10.seekLabelView.setVisibility(View.VISIBLE);
                        return;
                    case LIVE:
                        StreamScreenBinding streamScreenBinding11 = activity.binding;
                        if (streamScreenBinding11 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding11 = null;
                        }
                        streamScreenBinding11.fastForwardButton.setVisibility(View.GONE);
                        StreamScreenBinding streamScreenBinding12 = activity.binding;
                        if (streamScreenBinding12 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding12 = null;
                        }
                        streamScreenBinding12.cancelRetryButton.setVisibility(View.VISIBLE);
                        StreamScreenBinding streamScreenBinding13 = activity.binding;
                        if (streamScreenBinding13 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding13 = null;
                        }
                        streamScreenBinding13.seekLabelView.setVisibility(View.GONE);
                        return;
                    default:
                        StreamScreenBinding streamScreenBinding14 = activity.binding;
                        if (streamScreenBinding14 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding14 = null;
                        }
                        streamScreenBinding14.fastForwardButton.setVisibility(View.VISIBLE);
                        StreamScreenBinding streamScreenBinding15 = activity.binding;
                        if (streamScreenBinding15 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding15 = null;
                        }
                        streamScreenBinding15.cancelRetryButton.setVisibility(View.GONE);
                        StreamScreenBinding streamScreenBinding16 = activity.binding;
                        if (streamScreenBinding16 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            streamScreenBinding16 = null;
                        }
                        streamScreenBinding16.seekLabelView.setVisibility(activity.streamState == ScoreboardActivity.StreamState.FAILED ? View.VISIBLE : View.GONE);
                        return;
                }
            case 16:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.applyUiMode(false);
                return;
            case 17:
                activity.clearLowerThird();
                return;
            default:
                // The default case shows the archive-evicting message once. Setting evictionNoticeShown
                // keeps later posts silent.
                if (!activity.evictionNoticeShown) {
                    // The flag is set before the message is built and shown, so a later post stays
                    // silent even if showing fails.
                    activity.evictionNoticeShown = true;
                    String str = activity.getString(R.string.archive_evicting);
                    Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                    activity.showMessage(str);
                    return;
                }
                return;
        }
    }
}
