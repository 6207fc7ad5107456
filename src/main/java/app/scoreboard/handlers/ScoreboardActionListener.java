/*
 * Dispatches clicks on scoreboard and stream screen buttons to a ScoreboardActivity, with an id
 * fixed at construction choosing the action. Most ids forward to a single activity method for
 * score, games, set, zoom, replay or bookmark work. A few branches carry their own logic: going
 * live, muting the microphone, saving a replay, and starting or stopping a local recording. These
 * branches read and write activity fields directly, such as streamState, managedNode, zoomIndex,
 * audioDisabled and currentRecordingFile. They launch coroutines on the activity's lifecycle scope
 * for file work.
 */
package app.scoreboard.handlers;

import android.os.Environment;
import android.view.View;

import app.recording.RecordingState;
import app.recording.ReplayBufferManager;
import app.ui.binding.StreamScreenBinding;
import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.pedro.library.base.Camera2Base;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

public final class ScoreboardActionListener implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime; the same class serves many buttons, each built with its
     * own id, and ids not matched by a case add one home point.
     */
    public final int id;
    public final ScoreboardActivity activity;

    public ScoreboardActionListener(ScoreboardActivity scoreboardActivity, int id) {
        this.id = id;
        this.activity = scoreboardActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                this.activity.changeSet(-1);
                return;
            case 1:
                this.activity.adjustAwayPoint(-1);
                return;
            case 2: {
                ScoreboardActivity scoreboardActivity = this.activity;
                ScoreboardActivity.StreamState streamState = scoreboardActivity.streamState;
                // A tap while the stream is connecting or stopping does nothing, so repeated taps
                // cannot start a second attempt during a transition.
                if (streamState != ScoreboardActivity.StreamState.CONNECTING && streamState != ScoreboardActivity.StreamState.STOPPING) {
                    // These resets run before any start path, so each new attempt begins with zero
                    // reconnect attempts and no pending ad break.
                    scoreboardActivity.wantsLive = true;
                    scoreboardActivity.reconnectAttempts = 0;
                    scoreboardActivity.adBreakPending = false;
                    // A managed node, or a plan without wipeClipsOnNewStream, starts streaming at
                    // once; only the remaining case goes through ExportVideoCoroutine with the
                    // replay buffer folder.
                    if (scoreboardActivity.managedNode) {
                        ScoreboardActivity.startStreaming(scoreboardActivity);
                    } else if (!scoreboardActivity.getFeatureGate().getWipeClipsOnNewStream()) {
                        ScoreboardActivity.startStreaming(scoreboardActivity);
                    } else {
                        // Fall back to internal storage when external storage is unavailable
                        File externalFilesDir = scoreboardActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                        // The folder is replay_buffer under the app's external Movies directory,
                        // or under filesDir when getExternalFilesDir returns null.
                        File bufferDir = new File(externalFilesDir == null ? scoreboardActivity.getFilesDir() : externalFilesDir, "replay_buffer");
                        // Launched with EmptyCoroutineContext, so it runs on the lifecycle scope's
                        // main dispatcher and is cancelled along with the activity's lifecycle.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(scoreboardActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportVideoCoroutine(scoreboardActivity, bufferDir, null, 1));
                    }
                }
                return;
            }
            case 3:
                this.activity.showStreamSettingsDialog();
                return;
            case 4:
                this.activity.stopStream();
                return;
            case 5: {
                ScoreboardActivity scoreboardActivity = this.activity;
                // Cases 5, 6 and 7 differ only in the slot index 0, 1 or 2 written to adSlot
                // before loadAdImage; on a managed node they do nothing.
                if (!scoreboardActivity.managedNode) {
                    scoreboardActivity.adSlot = 0;
                    scoreboardActivity.loadAdImage();
                }
                return;
            }
            case 6: {
                ScoreboardActivity scoreboardActivity = this.activity;
                if (!scoreboardActivity.managedNode) {
                    scoreboardActivity.adSlot = 1;
                    scoreboardActivity.loadAdImage();
                }
                return;
            }
            case 7: {
                ScoreboardActivity scoreboardActivity = this.activity;
                if (!scoreboardActivity.managedNode) {
                    scoreboardActivity.adSlot = 2;
                    scoreboardActivity.loadAdImage();
                }
                return;
            }
            case 8:
                this.activity.setPortrait(!this.activity.portrait);
                return;
            case 9: {
                ScoreboardActivity scoreboardActivity = this.activity;
                // A null result means there is no replay file; the user is told that recording has
                // not started, and no clip or game mark is created.
                File replayFile = scoreboardActivity.getReplayManager().saveReplay();
                if (replayFile == null) {
                    scoreboardActivity.showMessage("Not recording yet \u2014 tap \u25b6 to start");
                    return;
                }
                MarkTarget replayClip = scoreboardActivity.createReplayClip(replayFile, true);
                scoreboardActivity.addGameMark("keep");
                StreamScreenBinding streamScreenBinding = scoreboardActivity.binding;
                if (streamScreenBinding != null) {
                    // Both retryButton and muteMicButton are disabled before the save job is
                    // launched, so neither can be pressed while it runs.
                    streamScreenBinding.retryButton.setEnabled(false);
                    StreamScreenBinding streamScreenBinding2 = scoreboardActivity.binding;
                    if (streamScreenBinding2 != null) {
                        streamScreenBinding2.muteMicButton.setEnabled(false);
                        LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(scoreboardActivity);
                        // The save runs on the IO dispatcher with the clip and file captured here,
                        // which keeps disk work off the main thread.
                        BuildersKt.launch(lifecycleScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new BookmarkSaveJob(scoreboardActivity, replayClip, replayFile, 2).run(continuation));
                        return;
                    }
                    // A null binding throws UninitializedPropertyAccessException naming binding;
                    // the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            case 10:
                this.activity.addBookmark();
                return;
            case 11:
                this.activity.adjustHomeScore(1);
                return;
            case 12:
                this.activity.discardClip();
                return;
            case 13: {
                ScoreboardActivity scoreboardActivity = this.activity;
                // The flag flips first and the camera is set to match it. Any Throwable from the
                // camera calls, including a missing rtmpCamera, is caught, so updateMicButton and
                // the message below still run and report the new flag value.
                scoreboardActivity.audioDisabled = !scoreboardActivity.audioDisabled;
                try {
                    if (scoreboardActivity.audioDisabled) {
                        Camera2Base camera2Base = scoreboardActivity.rtmpCamera;
                        if (camera2Base != null) {
                            camera2Base.disableAudio();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                            throw null;
                        }
                    } else {
                        Camera2Base camera2Base = scoreboardActivity.rtmpCamera;
                        if (camera2Base != null) {
                            camera2Base.enableAudio();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                            throw null;
                        }
                    }
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                scoreboardActivity.updateMicButton();
                scoreboardActivity.showMessage(scoreboardActivity.audioDisabled ? "Mic muted" : "Mic on");
                return;
            }
            case 14: {
                ScoreboardActivity scoreboardActivity = this.activity;
                StreamScreenBinding streamScreenBinding = scoreboardActivity.binding;
                if (streamScreenBinding != null) {
                    streamScreenBinding.muteMicButton.setEnabled(false);
                    // Only muteMicButton is disabled here, before OpenBookmarksCoroutine is
                    // launched on the IO dispatcher.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(scoreboardActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new OpenBookmarksCoroutine(scoreboardActivity, null, 1));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            case 15:
                this.activity.clearReplayState();
                return;
            case 16: {
                ScoreboardActivity scoreboardActivity = this.activity;
                // Recording resumes only from PAUSED and only when suspendedForReplay is false;
                // any other state leaves the manager untouched.
                if (scoreboardActivity.getReplayManager().state == RecordingState.PAUSED) {
                    ReplayBufferManager replayManager = scoreboardActivity.getReplayManager();
                    if (replayManager.state == RecordingState.PAUSED && !replayManager.suspendedForReplay) {
                        replayManager.startRecording();
                    }
                }
                return;
            }
            case 17:
                this.activity.replayLastPlay(null);
                return;
            case 18:
                this.activity.keepLastReplay();
                return;
            case 19: {
                ScoreboardActivity scoreboardActivity = this.activity;
                // zoomIndex stays within 0 to zoomLevels.length - 1. Zoom in stops at the
                // last entry and case 27 stops at 0.
                if (scoreboardActivity.zoomIndex < scoreboardActivity.zoomLevels.length - 1) {
                    scoreboardActivity.zoomIndex++;
                    scoreboardActivity.applyZoom();
                }
                return;
            }
            case 20:
                this.activity.getReplayManager().setLatestArchive(null);
                return;
            case 21: {
                ScoreboardActivity scoreboardActivity = this.activity;
                if (!scoreboardActivity.managedNode) {
                    // Case 21 toggles a local recording: if the camera is recording, it stops and
                    // saves to the gallery; otherwise it starts a new file. On a managed node
                    // nothing happens.
                    Camera2Base camera2Base = scoreboardActivity.rtmpCamera;
                    if (camera2Base != null) {
                        if (camera2Base.isRecording()) {
                            // The file is read before stopRecord so it can be saved afterwards,
                            // and the finally block clears currentRecordingFile whether the stop
                            // succeeds or throws.
                            File recordingFile = scoreboardActivity.currentRecordingFile;
                            try {
                                Camera2Base recordingCamera = scoreboardActivity.rtmpCamera;
                                if (recordingCamera != null) {
                                    recordingCamera.stopRecord();
                                    StreamScreenBinding streamScreenBinding = scoreboardActivity.binding;
                                    if (streamScreenBinding != null) {
                                        streamScreenBinding.goLiveButton.setText(scoreboardActivity.getString(R.string.start_recording));
                                        if (recordingFile != null) {
                                            // With a null recording file the camera still stops
                                            // and the button text still resets; only the gallery
                                            // save is skipped.
                                            scoreboardActivity.saveRecordingToGallery(recordingFile);
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                                    throw null;
                                }
                            } catch (Exception e) {
                                scoreboardActivity.showMessage("Stop record failed: " + e.getMessage());
                            } finally {
                                scoreboardActivity.currentRecordingFile = null;
                            }
                        } else {
                            scoreboardActivity.attachOverlay(false);
                            Camera2Base streamCamera = scoreboardActivity.rtmpCamera;
                            if (streamCamera == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                                throw null;
                            } else if (streamCamera.isStreaming() || scoreboardActivity.prepareEncoders()) {
                                // Files go to PlayCamTemp under the external Movies directory;
                                // mkdirs leaves an existing folder as it is.
                                File tempDir = new File(scoreboardActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "PlayCamTemp");
                                tempDir.mkdirs();
                                // Locale.US keeps the timestamp in ASCII digits whatever the
                                // device locale, and the milliseconds give two starts within the
                                // same second different names.
                                File outputFile = new File(tempDir, "PlayCam_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis())) + ".mp4");
                                try {
                                    Camera2Base recordingCamera = scoreboardActivity.rtmpCamera;
                                    if (recordingCamera != null) {
                                        recordingCamera.startRecord(outputFile.getAbsolutePath());
                                        // currentRecordingFile is set only after startRecord
                                        // returns, and the catch clears it, so a failed start
                                        // leaves no file for the stop branch to save.
                                        scoreboardActivity.currentRecordingFile = outputFile;
                                        StreamScreenBinding streamScreenBinding = scoreboardActivity.binding;
                                        if (streamScreenBinding != null) {
                                            streamScreenBinding.goLiveButton.setText(scoreboardActivity.getString(R.string.stop_recording));
                                            scoreboardActivity.showMessage("Recording started");
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                                        throw null;
                                    }
                                } catch (Exception e2) {
                                    scoreboardActivity.currentRecordingFile = null;
                                    scoreboardActivity.showMessage("Record failed: " + e2.getMessage());
                                }
                            } else {
                                scoreboardActivity.showMessage("Could not prepare camera/audio encoders");
                            }
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rtmpCamera2");
                        throw null;
                    }
                }
                return;
            }
            case 22:
                this.activity.adjustHomeScore(-1);
                return;
            case 23:
                this.activity.addAwayGame(1);
                return;
            case 24:
                this.activity.addAwayGame(-1);
                return;
            case 25:
                this.activity.changeSet(1);
                return;
            case 26:
                this.activity.changeSet(-1);
                return;
            case 27: {
                ScoreboardActivity scoreboardActivity = this.activity;
                int zoomIndex = scoreboardActivity.zoomIndex;
                if (zoomIndex > 0) {
                    scoreboardActivity.zoomIndex = zoomIndex - 1;
                    scoreboardActivity.applyZoom();
                }
                return;
            }
            case 28: {
                String string = this.activity.getString(R.string.pro_replay_locked);
                this.activity.showMessage(string);
                return;
            }
            default:
                this.activity.addHomePoint(1);
                return;
        }
    }
}
