/*
 * Handles the editor screen's buttons, each instance bound to one action code. The actions are
 * play/pause, closing the trim panel, previous and next clip, exporting the current clip, building
 * a highlight from the queued clips, opening the trim panel, exporting the trim, and adding the
 * trim to the highlight queue. All state lives on EditorActivity: currentIndex picks the clip,
 * trimming with inPoint and outPoint bounds the selection, selectedClips maps clip indexes to
 * optional trim ranges, and busy blocks most actions while set. Export actions do not start work
 * directly; they open the export dialog with a callback that runs once an orientation is chosen.
 */
package app.editor;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import databinding.ActivityEditorBinding;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EditorControlClickListener implements View.OnClickListener {
    public final int action;
    public final EditorActivity activity;

    public EditorControlClickListener(EditorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        int previousIndex = 0;
        EditorActivity editorActivity = this.activity;
        // Codes 0 to 7 map to fixed buttons; any other code is the add-trim-to-highlight action.
        switch (action) {
            case 0:
                ActivityEditorBinding binding = editorActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                VideoView videoView = (VideoView) binding.videoView;
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else if (editorActivity.currentIndex < 0) {
                    editorActivity.playClip(0);
                } else {
                    // While trimming, restart from IN when the position lies outside the selection
                    if (editorActivity.trimming) {
                        Long inPoint = editorActivity.inPoint;
                        int loopStart = (int) (inPoint != null ? inPoint.longValue() : 0L);
                        Long outPoint = editorActivity.outPoint;
                        // With no IN the loop starts at 0, and with no OUT it ends at durationMs.
                        // For example, IN 2000, OUT 5000 and position 5200 seek back to 2000
                        // before starting.
                        int loopEnd = (int) (outPoint != null ? outPoint.longValue() : editorActivity.durationMs);
                        // The upper bound is exclusive, so a position exactly on OUT also rewinds.
                        if (videoView.getCurrentPosition() < loopStart || videoView.getCurrentPosition() >= loopEnd) {
                            videoView.seekTo(loopStart);
                        }
                    }
                    videoView.start();
                }
                editorActivity.updatePlayPauseLabel();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(editorActivity, "this$0");
                editorActivity.hideTrimPanel();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(editorActivity, "this$0");
                int currentIndex = editorActivity.currentIndex;
                // From index 0 or -1 this stays at 0 and replays the first clip.
                if (currentIndex > 0) {
                    previousIndex = currentIndex - 1;
                }
                editorActivity.playClip(previousIndex);
                return;
            case 3:
                // On the last clip, next does nothing.
                if (editorActivity.currentIndex + 1 < editorActivity.clips.size()) {
                    editorActivity.playClip(editorActivity.currentIndex + 1);
                    return;
                }
                return;
            case 4:
                if (!editorActivity.busy) {
                    int selectedIndex = editorActivity.currentIndex;
                    // currentIndex must point inside clips; -1 or an index past the end gives the
                    // prompt to pick a clip.
                    if (selectedIndex >= 0 && selectedIndex < editorActivity.clips.size()) {
                        if (editorActivity.getFeatureGate().getCanExportClips()) {
                            Integer exportsPerMonth = editorActivity.getFeatureGate().getExportsPerMonth();
                            // Only a monthly allowance of exactly 0 blocks the export; null or any
                            // other value lets it through.
                            if (exportsPerMonth == null || exportsPerMonth.intValue() != 0) {
                                File clipFile = editorActivity.clips.get(editorActivity.currentIndex).file;
                                // Mode 1 of ExportAction exports the whole file once an
                                // orientation is picked.
                                editorActivity.showExportDialog(new ExportAction(editorActivity, clipFile, 1));
                                return;
                            }
                        }
                        editorActivity.showToast("Exporting clips isn't included on your plan.");
                        return;
                    }
                    editorActivity.showToast("Tap a clip in the timeline first");
                    return;
                }
                return;
            case 5:
                LinkedHashMap queue = editorActivity.selectedClips;
                if (!editorActivity.busy) {
                    if (!editorActivity.getFeatureGate().getCanArrangeClips()) {
                        editorActivity.showToast("Highlights aren't included on your plan.");
                        return;
                    } else if (queue.size() < 2) {
                        editorActivity.showToast("Tap ＋ on at least 2 clips to build a highlight");
                        return;
                    } else {
                        Collection keys = queue.keySet();
                        Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
                        // Segments follow the clips' timeline order, not the order they were picked in
                        Iterable sortedKeys;
                        // Clips queued in the order 5, 2, 3 become segments for 2, 3, 5.
                        if (keys.size() <= 1) {
                            sortedKeys = CollectionsKt.toList(keys);
                        } else {
                            Comparable[] keyArray = (Comparable[]) keys.toArray(new Comparable[0]);
                            if (keyArray.length > 1) {
                                Arrays.sort(keyArray);
                            }
                            sortedKeys = ArraysKt.asList(keyArray);
                        }
                        ArrayList segments = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedKeys, 10));
                        Iterator it = sortedKeys.iterator();
                        while (it.hasNext()) {
                            int intValue = ((Number) it.next()).intValue();
                            // A missing range, which is the null stored by the ＋ toggle, yields a
                            // segment with null bounds, meaning the whole clip.
                            Pair range = (Pair) queue.get(intValue);
                            segments.add(new Segment(editorActivity.clips.get(intValue).file, range != null ? (Long) range.getFirst() : null, range != null ? (Long) range.getSecond() : null));
                        }
                        // Mode 2 of ExportAction exports the segment list and passes
                        // EditorResetTask mode 2, which clears the queue.
                        editorActivity.showExportDialog(new ExportAction(editorActivity, segments, 2));
                        return;
                    }
                }
                return;
            case 6:
                if (!editorActivity.busy) {
                    if (!editorActivity.getFeatureGate().getCanTrimClips()) {
                        editorActivity.showToast("Trimming isn't included on your plan.");
                        return;
                    } else if (editorActivity.currentIndex < 0) {
                        editorActivity.showToast("Tap a clip to trim first");
                        return;
                    } else {
                        // Setting trimming makes play/pause loop inside IN..OUT, as in case 0.
                        editorActivity.trimming = true;
                        editorActivity.resetTrimRange();
                        ActivityEditorBinding trimBinding = editorActivity.binding;
                        if (trimBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((Button) trimBinding.trimButton).setVisibility(View.GONE);
                        ActivityEditorBinding panelBinding = editorActivity.binding;
                        if (panelBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((LinearLayout) panelBinding.trimPanel).setVisibility(View.VISIBLE);
                        editorActivity.handler.post(editorActivity.progressRunnable);
                        editorActivity.showToast("Drag the handles to trim; ▶ loops your selection");
                        return;
                    }
                }
                return;
            case 7:
                if (!editorActivity.busy) {
                    Long inMs = editorActivity.inPoint;
                    Long outMs = editorActivity.outPoint;
                    if (inMs != null && outMs != null) {
                        // The selection must span at least 500 ms: IN 1200 and OUT 1600 give 400
                        // and are rejected, while OUT 1700 is accepted.
                        if (outMs.longValue() - inMs.longValue() < 500L) {
                            editorActivity.showToast("Too short — move OUT further from IN");
                            return;
                        }
                        int clipIndex = editorActivity.currentIndex;
                        if (clipIndex < 0) {
                            editorActivity.showToast("No clip selected");
                            return;
                        }
                        File trimFile = editorActivity.clips.get(clipIndex).file;
                        // TrimExportAction starts the trimmed export and passes EditorResetTask
                        // mode 0, which hides the trim panel.
                        editorActivity.showExportDialog(new TrimExportAction(editorActivity, trimFile, inMs, outMs));
                        return;
                    }
                    editorActivity.showToast("Set both IN and OUT first");
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(editorActivity, "this$0");
                LinkedHashMap highlightQueue = editorActivity.selectedClips;
                if (!editorActivity.getFeatureGate().getCanArrangeClips()) {
                    editorActivity.showToast("Highlights aren't included on your plan.");
                    return;
                }
                Long start = editorActivity.inPoint;
                Long end = editorActivity.outPoint;
                // Uses the same 500 ms minimum as the trim export.
                if (start == null || end == null || end.longValue() - start.longValue() < 500L) {
                    editorActivity.showToast("Set a valid trim first");
                    return;
                }
                // put replaces any earlier entry for this clip, so adding it again stores only the
                // latest range and the count shown does not grow.
                highlightQueue.put(editorActivity.currentIndex, new Pair(start, end));
                editorActivity.hideTrimPanel();
                editorActivity.updateQueueSummary();
                editorActivity.rebuildTimeline();
                editorActivity.showToast("Added to highlight (" + highlightQueue.size() + ")");
                return;
        }
    }
}
