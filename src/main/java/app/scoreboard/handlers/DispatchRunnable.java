package app.scoreboard.handlers;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import app.analytics.EventCollector;
import app.boxscore.BoxResult;
import app.boxscore.BoxScoreClient;
import app.collect.FixedList;
import app.collect.ListBuilder;
import app.collect.SnapshotList;
import app.common.ValueHolder;
import drm.DrmEventDispatcher;
import app.emoji.EmojiLoader;
import app.emoji.FontConfig;
import app.emoji.FontRepoLoader;
import app.emoji.LoadResultCallback;
import app.emoji.RepoLoader;
import app.engine.EngineState;
import app.events.EventDispatch;
import app.loading.LoadCallback;
import app.media.ExtractorError;
import app.media.MediaEventListener;
import app.media.MediaPeriodId;
import app.mediainfo.FrameTiming;
import app.mediainfo.PeriodInfo;
import app.playback.BitmapSink;
import app.playback.ItemRequest;
import app.playback.PlaybackError;
import app.playback.PlaybackSession;
import app.playback.PlayerEventHandler;
import app.playback.SessionItem;
import app.player.PlayerCore;
import app.player.PlayerHost;
import app.playerapi.PlayerHandle;
import app.sources.SourceCallback;
import app.tasks.TaskRunnable;
import app.tracker.KeyData;
import app.tracking.ListenerSet;
import app.tracking.ProgressTracker;
import app.tuples.ValuePair;
import app.ui.binding.ScoreboardBinding;
import app.util.MiscUtils;

import com.lorrinia.scoreboard3.ui.ManagedEventActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

// kind selects which deferred action this instance runs.
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 7 pick a case, and any other value runs the media-event forwarding in the
     * default branch. The three Object slots are cast differently per case, so what each slot must
     * hold depends on kind.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Callers must put each argument in the slot its kind reads. Kind 2 expects the JSON in
     * secondary and the activity in tertiary, the reverse of kind 1.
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
                ValuePair labelAndColor;
                // Each publish state maps to a status label and a colour. A state outside these
                // four throws instead of leaving the label stale.
                switch (state) {
                    case READY:
                        Integer num = -4800308;
                        labelAndColor = new ValuePair("READY", num);
                        break;
                    case CONNECTING:
                        Integer num2 = -1854655;
                        labelAndColor = new ValuePair("CONNECTING…", num2);
                        break;
                    case LIVE:
                        Integer num3 = -8531040;
                        labelAndColor = new ValuePair("LIVE", num3);
                        break;
                    case FAILED:
                        Integer num4 = -1750963;
                        labelAndColor = new ValuePair("NOT SENDING", num4);
                        break;
                    default:
                        throw new androidx.fragment.app.x_2();
                }
                String str = (String) labelAndColor.first;
                int color = ((Number) labelAndColor.second).intValue();
                ScoreboardBinding binding = activity.binding;
                int visibility = 0;
                binding.statusLabel.setText(str);
                ScoreboardBinding binding2 = activity.binding;
                binding2.statusLabel.setTextColor(color);
                ScoreboardBinding binding3 = activity.binding;
                // The detail line takes the FAILED colour only on failure and the READY colour in
                // every other state.
                binding3.detailLabel.setTextColor(state == ManagedEventActivity.PublishState.FAILED ? -1750963 : -4800308);
                ScoreboardBinding binding4 = activity.binding;
                binding4.detailLabel.setText(detail);
                ScoreboardBinding binding5 = activity.binding;
                View view = binding5.liveIndicator;
                // The live indicator is VISIBLE (0) only while LIVE and GONE (8) otherwise, so it
                // takes no layout space when hidden.
                if (state != ManagedEventActivity.PublishState.LIVE) {
                    visibility = 8;
                }
                view.setVisibility(visibility);
                // Leaving LIVE clears the hint, while LIVE keeps whatever hint text was already
                // shown.
                if (state != ManagedEventActivity.PublishState.LIVE) {
                    ScoreboardBinding binding6 = activity.binding;
                    binding6.hint.setText("");
                    return;
                }
                return;
            }
            case 1: {
                BoxScoreClient client = (BoxScoreClient) this.primary;
                JsonObject json = (JsonObject) this.tertiary;
                ManagedEventActivity activity = (ManagedEventActivity) this.secondary;
                // postScore runs on the thread executing this runnable. Only the result is handed
                // to the UI thread, where views may be touched.
                BoxResult result = client.postScore(json);
                activity.runOnUiThread(new TaskRunnable(result, 2, activity));
                return;
            }
            case 2: {
                BoxScoreClient client = (BoxScoreClient) this.primary;
                JsonObject json = (JsonObject) this.secondary;
                ScoreboardActivity activity = (ScoreboardActivity) this.tertiary;
                // This works like kind 1 but for ScoreboardActivity, with the JSON and the
                // activity in swapped slots.
                BoxResult result = client.postScore(json);
                activity.runOnUiThread(new ScoreSendRunnable(activity, result, 0));
                return;
            }
            case 3: {
                EmojiLoader loader = (EmojiLoader) this.primary;
                LoadCallback callback = (LoadCallback) this.secondary;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.tertiary;
                try {
                    FontConfig config = MiscUtils.createFontConfig(loader.context);
                    // A missing config is thrown so that it takes the same failure path as any
                    // load error.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontRepoLoader repoLoader = (FontRepoLoader) config.repoLoader;
                    // The executor is set under the loader's lock before load starts, so the load
                    // already sees it.
                    synchronized (repoLoader.lock) {
                        repoLoader.executor = executor;
                    }
                    ((RepoLoader) config.repoLoader).load(new LoadResultCallback(callback, executor));
                } catch (Throwable t) {
                    // On any failure, including a missing font config, the callback is told once
                    // and the executor passed in is shut down.
                    callback.onFailed(t);
                    executor.shutdown();
                }
                return;
            }
            case 4: {
                ((BitmapSink) ((ValueHolder) this.primary).value).queueBitmap((Bitmap) this.secondary, (FrameTiming) this.tertiary);
                return;
            }
            case 5: {
                PlayerEventHandler handler = (PlayerEventHandler) this.primary;
                ListBuilder builder = (ListBuilder) this.secondary;
                PlaybackError exoPlaybackException = (PlaybackError) this.tertiary;
                ValueHolder mediaSourceList = handler.sessionHolder;
                // The list is built before the error check. On the restart path below it is
                // dropped and never reaches pendingItems.
                FixedList timeline = builder.build();
                PlaybackSession session = (PlaybackSession) mediaSourceList.value;
                ProgressTracker tracker = session.progressTracker;
                // Error code 7003 with a session state from 1 to 6 restarts the current item at
                // position 0 instead of reporting the error. State 0 or any other value falls
                // through to the report path.
                if (exoPlaybackException.errorCode == 7003) {
                    int sessionState = session.state;
                    if (sessionState == 5 || sessionState == 6 || (sessionState == 1 || sessionState == 2 || sessionState == 3 || sessionState == 4)) {
                        session.pendingOutput = null;
                        session.activeLoad = null;
                        tracker.reset();
                        tracker.stage = 6;
                        session.state = 0;
                        SessionItem item = session.currentItem;
                        // This getClass() call is only a null check: a null current item throws
                        // before anything restarts.
                        item.getClass();
                        session.startItem(item, new ItemRequest(Objects.requireNonNull(session.request), session.factory, session.eventListener, 0, null, session.clock), session.eventListener, 0L);
                        return;
                    }
                }
                ((ListBuilder) tracker.pendingItems).addAll(timeline);
                session.activeLoad = null;
                ListenerSet listenerSet = session.listeners;
                // The error event is queued and flushed at once, so listeners get it before the
                // state drops back to 0.
                listenerSet.queueEvent(-1, new EventDispatch(session, 2, exoPlaybackException));
                listenerSet.flushEvents();
                session.state = 0;
                return;
            }
            case 6: {
                PlayerHost host = (PlayerHost) this.primary;
                ListBuilder queueBuilder = (ListBuilder) this.secondary;
                MediaPeriodId mediaPeriodId = (MediaPeriodId) this.tertiary;
                EventCollector analyticsCollector = host.collector;
                FixedList timeline2 = queueBuilder.build();
                KeyData keyData = analyticsCollector.periodTracker;
                PlayerHandle listeners = analyticsCollector.player;
                // These getClass() calls only throw on null and have no other effect.
                listeners.getClass();
                keyData.getClass();
                keyData.queue = SnapshotList.copyOf(timeline2);
                // Playing and reading periods are set only for a non-empty queue. An empty queue
                // leaves both unchanged and skips the null check on mediaPeriodId.
                if (!timeline2.isEmpty()) {
                    keyData.playingPeriod = (MediaPeriodId) timeline2.get(0);
                    mediaPeriodId.getClass();
                    keyData.readingPeriod = mediaPeriodId;
                }
                // The current period is derived only when none is set yet, and after the queue is
                // updated.
                if (((MediaPeriodId) keyData.currentPeriod) == null) {
                    keyData.currentPeriod = KeyData.findCurrentPeriod(listeners, (SnapshotList) keyData.queue, (MediaPeriodId) keyData.playingPeriod, (PeriodInfo) keyData.period);
                }
                keyData.updateTimelines(((PlayerCore) listeners).currentTimeline());
                return;
            }
            case 7: {
                SourceCallback sourceCallback = (SourceCallback) this.primary;
                Pair pair = (Pair) this.secondary;
                ExtractorError extractorError = (ExtractorError) this.tertiary;
                // pair.first is the window index and pair.second the period id. Both are passed on
                // unchanged together with the error.
                int windowIndex = ((Integer) pair.first).intValue();
                MediaPeriodId mediaPeriodId2 = (MediaPeriodId) pair.second;
                ((EventCollector) ((EngineState) sourceCallback.owner).collector).dispatchMediaEvent(windowIndex, mediaPeriodId2, extractorError);
                return;
            }
            default: {
                DrmEventDispatcher drmEventDispatcher = (DrmEventDispatcher) this.primary;
                Object obj = this.secondary;
                ExtractorError exceptionType = (ExtractorError) this.tertiary;
                MediaEventListener eventListener = (MediaEventListener) obj;
                // The window index and period id come from the dispatcher, not from the queued
                // arguments.
                eventListener.onMediaEvent(drmEventDispatcher.windowIndex, drmEventDispatcher.mediaPeriodId, exceptionType);
                return;
            }
        }
    }

    public DispatchRunnable(BoxScoreClient client, JsonObject json, ManagedEventActivity activity) {
        this.kind = 1;
        this.primary = client;
        this.tertiary = json;
        this.secondary = activity;
    }
}
