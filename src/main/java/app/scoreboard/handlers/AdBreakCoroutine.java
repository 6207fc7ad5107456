/*
 * Runs one of three short UI jobs after an image or a saved file is ready. Branch 0 shows a
 * sponsor bug and times how long one creative stays on screen. Branch 1 hands an ad-break image to
 * ScoreboardActivity, or falls back to a bundled logo. The editor branch refreshes the clip list
 * after an export and reports the save. Callers build an instance through the branch's
 * constructor, and the coroutine machinery then copies it through create and runs invokeSuspend
 * once. No branch has a suspension point.
 */
package app.scoreboard.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.data.platform.HouseAd;
import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ActivityEditorBinding;
import app.editor.ClipStore;
import app.editor.TimelineClip;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One suspend lambda serves three jobs chosen by branch, and each constructor fixes the branch.
 * The fields change meaning per branch: in branch 2, bitmap holds the Function0 callback and payload holds the
 * save Uri.
 */
public final class AdBreakCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The screen the job acts on. Branches 0 and 1 cast it back to ScoreboardActivity; the other
     * branch casts it to EditorActivity.
     */
    public final AppCompatActivity activity;
    /**
     * In branches 0 and 1 this is the image and may be null. Branch 0 still passes it to
     * setSponsorBug before testing it for null.
     */
    public final Object bitmap;
    /**
     * A flag whose meaning depends on the branch. In branch 0 it says whether a house ad is to be
     * tracked. In branch 1 it says whether the bundled logo may stand in for a missing image. In
     * the editor branch it says whether the clip list must be rebuilt after the save.
     */
    public final boolean adBreak;
    /**
     * Not final because create stores the coroutine receiver here for branch 1. Branch 0 keeps its
     * HouseAd here.
     */
    public Object payload;

    /**
     * Set only by the constructors. create and invokeSuspend treat any value other than 0 or 1 as
     * the editor branch.
     */
    public final int branch;

    /**
     * Builds branch 1. payload stays null until create stores the receiver in it.
     */
    public AdBreakCoroutine(Bitmap bitmap, ScoreboardActivity activity, boolean showOverlays, Continuation continuation) {
        super(2, continuation);
        this.branch = 1;
        this.bitmap = bitmap;
        this.activity = activity;
        this.adBreak = showOverlays;
    }

    /**
     * A null uri makes the final toast report that saving to the gallery failed, whatever the flag
     * says.
     */
    public AdBreakCoroutine(EditorActivity activity, boolean actionExport, Function0 cont, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.branch = 2;
        this.activity = activity;
        this.adBreak = actionExport;
        this.bitmap = cont;
        this.payload = uri;
    }

    /**
     * Builds branch 0. When remove is true and bitmap is non-null, houseAd and its creative id
     * must both be non-null, because invokeSuspend checks both with checkNotNull and throws
     * otherwise.
     */
    public AdBreakCoroutine(ScoreboardActivity activity, Bitmap bitmap, boolean remove, HouseAd houseAd, Continuation continuation) {
        super(2, continuation);
        this.branch = 0;
        this.activity = activity;
        this.bitmap = bitmap;
        this.adBreak = remove;
        this.payload = houseAd;
    }

    /**
     * Returns a new instance of the same branch, bound to the given continuation and copying every
     * field. Only branch 1 also keeps obj, the CoroutineScope receiver, in payload.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.branch) {
            case 0:
                ScoreboardActivity activity = (ScoreboardActivity) this.activity;

                Bitmap bitmap = (Bitmap) this.bitmap;

                boolean adBreak = this.adBreak;

                HouseAd overlayData = (HouseAd) this.payload;

                return new AdBreakCoroutine(activity, bitmap, adBreak, overlayData, continuation);
            case 1:
                AdBreakCoroutine continuationBitmap = new AdBreakCoroutine((Bitmap) this.bitmap, (ScoreboardActivity) this.activity, this.adBreak, continuation);
                continuationBitmap.payload = obj;
                return continuationBitmap;
            default:
                EditorActivity editorActivity = (EditorActivity) this.activity;

                boolean actionExport = this.adBreak;

                Function0 cont = (Function0) this.bitmap;

                Uri uri = (Uri) this.payload;

                return new AdBreakCoroutine(editorActivity, actionExport, cont, uri, continuation);
        }
    }

    /**
     * Every branch does the same three things: it makes a fresh copy through create, runs that
     * copy's body with Unit as the resumed value, and returns Unit.
     */
    @Override
    public final Object invoke(Object receiver, Object obj2) {
        switch (this.branch) {
            case 0:
                AdBreakCoroutine coroutine1 = (AdBreakCoroutine) create((CoroutineScope) receiver, (Continuation) obj2);
                Unit unit1 = Unit.INSTANCE;
                coroutine1.invokeSuspend(unit1);
                return unit1;

            case 1:
                AdBreakCoroutine coroutine2 = (AdBreakCoroutine) create((CoroutineScope) receiver, (Continuation) obj2);
                Unit unit2 = Unit.INSTANCE;
                coroutine2.invokeSuspend(unit2);
                return unit2;

            default:
                AdBreakCoroutine coroutine3 = (AdBreakCoroutine) create((CoroutineScope) receiver, (Continuation) obj2);
                Unit unit3 = Unit.INSTANCE;
                coroutine3.invokeSuspend(unit3);
                return unit3;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.branch) {
            case 0:
                CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the coroutine was resumed with a failure value.
                ResultKt.throwOnFailure(obj);

                ScoreboardActivity activity = (ScoreboardActivity) this.activity;

                boolean adBreak = this.adBreak;

                Bitmap bitmap = (Bitmap) this.bitmap;

                // The bug view is updated and a debounce is scheduled before any tracking
                // decision, so the display changes even when tracking does not.
                activity.getScoreboardView().setSponsorBug(bitmap);
                activity.scheduleDebounce();
                // Without the flag or an image there is nothing to time, so any running replay
                // tracking is closed and the job ends.
                if (!adBreak || bitmap == null) {
                    activity.finishReplayTracking();
                    return Unit.INSTANCE;
                }

                HouseAd overlayData = (HouseAd) this.payload;

                Intrinsics.checkNotNull(overlayData);
                String creativeId = overlayData.getCreativeId();
                Intrinsics.checkNotNull(creativeId);

                // Timing restarts when a different creative arrives or no start time is stored
                // (bugSinceMs of 0 or less). In that case the previous tracking is finished, then
                // the new id and the current wall-clock time are stored. For example, with stored
                // id "a" and bugSinceMs 5000, a new id "a" changes nothing, while a new id "b"
                // finishes tracking and stores "b" with the current time.
                if (!Intrinsics.areEqual(activity.bugCreativeId, creativeId) || activity.bugSinceMs <= 0L) {
                    activity.finishReplayTracking();
                    activity.bugCreativeId = creativeId;
                    activity.bugSinceMs = System.currentTimeMillis();
                    return Unit.INSTANCE;
                }

                return Unit.INSTANCE;
            case 1:
                ScoreboardActivity activity_2 = (ScoreboardActivity) this.activity;
                CoroutineSingletons coroutinesingletons_2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                CoroutineScope receiver = (CoroutineScope) this.payload;

                boolean adBreak_2 = this.adBreak;

                Bitmap bitmap_2 = (Bitmap) this.bitmap;
                // A supplied image is always used, whatever the flag says.
                if (bitmap_2 != null) {
                    ScoreboardActivity.onAdImageReady(activity_2, bitmap_2);
                    return Unit.INSTANCE;
                }
                // Without the flag no fallback is tried, and the failure template filled with
                // "image" is shown.
                if (!adBreak_2) {
                    String s3 = activity_2.getString(R.string.ad_break_failed_template, new Object[]{"image"});
                    Intrinsics.checkNotNullExpressionValue(s3, "getString(...)");
                    activity_2.showMessage(s3);
                    return Unit.INSTANCE;
                }
                // A thrown decode error is turned into a Result.Failure value. A failure and a
                // null decode both lead to the failure message below.
                Object decodeResource;
                try {
                    decodeResource = BitmapFactory.decodeResource(activity_2.getResources(), R.drawable.playcam_logo);
                } catch (Throwable exception) {
                    decodeResource = ResultKt.createFailure(exception);
                }
                if ((decodeResource instanceof Result.Failure ? null : decodeResource) != null) {
                    ScoreboardActivity.onAdImageReady(activity_2, (Bitmap) decodeResource);
                    return Unit.INSTANCE;
                }
                String s4 = activity_2.getString(R.string.ad_break_failed_template, new Object[]{"image"});
                Intrinsics.checkNotNullExpressionValue(s4, "getString(...)");
                activity_2.showMessage(s4);
                return Unit.INSTANCE;
            default:
                CoroutineSingletons coroutinesingletons_3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);

                EditorActivity activity_3 = (EditorActivity) this.activity;

                boolean actionExport = this.adBreak;

                // Busy state is cleared first, whatever the export outcome.
                activity_3.setBusy(false);
                boolean triggerRebuild = actionExport;
                if (triggerRebuild) {
                    // gameDir is set late. Reading it before it has been set throws
                    // UninitializedPropertyAccessException here.
                    File gameDir = activity_3.gameDir;
                    if (gameDir == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gameDir");
                        throw null;
                    }
                    ArrayList rebuildClips = ClipStore.listClips(gameDir);
                    // Queued entries are keyed by index, so each follows its clip's file to the clip's
                    // new index with its trim range. The removed clip is not found and leaves the queue.
                    HashMap<File, Integer> newIndices = new HashMap<>();
                    for (int i = 0; i < rebuildClips.size(); i++) {
                        newIndices.put(((TimelineClip) rebuildClips.get(i)).file, i);
                    }
                    // The queue is copied and cleared before clips is replaced, because the loop
                    // looks up each old index in the old list. Replacing clips first would read
                    // files at the wrong positions.
                    LinkedHashMap<Integer, Pair<Long, Long>> queued = new LinkedHashMap<>(activity_3.selectedClips);
                    activity_3.selectedClips.clear();
                    for (Map.Entry<Integer, Pair<Long, Long>> entry : queued.entrySet()) {
                        Integer newIndex = newIndices.get(activity_3.clips.get(entry.getKey()).file);
                        if (newIndex != null) {
                            activity_3.selectedClips.put(newIndex, entry.getValue());
                        }
                    }
                    activity_3.clips = rebuildClips;
                    activity_3.updateQueueSummary();
                    // With no clips left, playback is stopped, currentIndex becomes -1, the empty
                    // state is shown and the timeline is rebuilt. An error from stopPlayback is
                    // caught and dropped so the remaining steps still run.
                    if (rebuildClips.isEmpty()) {
                        try {
                            ActivityEditorBinding rebindExport = activity_3.binding;
                            if (rebindExport == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            rebindExport.editorPlayer.stopPlayback();
                        } catch (Throwable exception1) {
                            ResultKt.createFailure(exception1);
                        }
                        activity_3.currentIndex = -1;

                        ActivityEditorBinding rebindExportVisibility = activity_3.binding;
                        if (rebindExportVisibility == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        rebindExportVisibility.emptyState.setVisibility(View.VISIBLE);
                        activity_3.rebuildTimeline();
                    } else {
                        ActivityEditorBinding rebindExportVisibility_2 = activity_3.binding;
                        if (rebindExportVisibility_2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        rebindExportVisibility_2.emptyState.setVisibility(View.GONE);
                        // Otherwise the previous index is clamped into the new list. For example,
                        // currentIndex 4 with three clips plays index 2, and -1 plays index 0.
                        activity_3.playClip(RangesKt.coerceIn(activity_3.currentIndex, 0, ((List) activity_3.clips).size() - 1));
                    }
                }
                ((Function0) this.bitmap).invoke();

                // payload is tested first, so a null Uri reports failure even when the rebuild
                // flag is set. Otherwise the flag picks between the saved-and-removed text and the
                // plain saved text.
                activity_3.showToast(this.payload == null ? "Couldn't save to gallery"
                        : triggerRebuild ? "Saved to gallery · removed from app ✓" : "Saved to your gallery ✓");
                return Unit.INSTANCE;
        }
    }
}
