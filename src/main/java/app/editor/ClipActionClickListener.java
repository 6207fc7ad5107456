/*
 * Handles taps on per-clip controls and on color swatches, with the behavior picked by an action
 * code fixed at construction. For editor actions the target is the EditorActivity and position
 * indexes its clips list. Action 0 plays the clip, 1 toggles its keep flag within the plan's slot
 * limit, and 2 toggles its place in the highlight queue. Any other code treats the target as a
 * ColorPickerDialog and position as a packed color. Toggling keep writes through ClipStore, then
 * reloads the clip list from the game directory before the timeline is rebuilt.
 */
package app.editor;

import android.graphics.Color;
import android.view.View;

import com.lorrinia.scoreboard3.editor.ClipMeta;
import com.lorrinia.scoreboard3.editor.EditorActivity;

import app.scoreboard.handlers.ColorPickerDialog;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ClipActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Either an EditorActivity or a ColorPickerDialog, depending on action; the cast in onClick
     * must match.
     */
    public final Object target;
    /**
     * A clip index for actions 0 to 2, and a color int for any other action.
     */
    public final int position;

    public ClipActionClickListener(int position, int action, Object target) {
        this.action = action;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        int position = this.position;
        Object target = this.target;
        switch (action) {
            case 0:
                EditorActivity editorActivity = (EditorActivity) target;
                Intrinsics.checkNotNullParameter(editorActivity, "this$0");
                editorActivity.playClip(position);
                return;
            case 1:
                EditorActivity keepActivity = (EditorActivity) target;
                TimelineClip timelineClip = keepActivity.clips.get(position);
                ClipMeta clipMeta = timelineClip.meta;
                if (clipMeta == null) {
                    keepActivity.showToast("This clip has no score info to keep");
                    return;
                }
                // Only adding a keep is limited; removing one never checks slots.
                if (!clipMeta.getMarked()) {
                    Integer editorKeeperSlots = keepActivity.getFeatureGate().getEditorKeeperSlots();
                    // A null slot count skips the limit check entirely.
                    if (editorKeeperSlots != null) {
                        int slots = editorKeeperSlots.intValue();
                        Iterable clips = keepActivity.clips;
                        // Count the clips that are already kept
                        int keptCount = 0;
                        // An empty list leaves keptCount at 0.
                        if (clips == null || !((Collection) clips).isEmpty()) {
                            Iterator it = clips.iterator();
                            while (it.hasNext()) {
                                ClipMeta otherMeta = ((TimelineClip) it.next()).meta;
                                // Throws if the count wraps past Integer.MAX_VALUE and turns
                                // negative.
                                if (otherMeta != null && otherMeta.getMarked() && ++keptCount < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                        }
                        // With slots = 3 and three clips already kept, keptCount 3 >= 3 blocks a
                        // fourth; slots = 0 blocks every new keep.
                        if (keptCount >= slots) {
                            keepActivity.showToast("Your plan keeps " + slots + " clips.");
                            return;
                        }
                    }
                }
                ClipStore.setFlagged(timelineClip.file, !clipMeta.getMarked());
                File gameDir = keepActivity.gameDir;
                if (gameDir == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gameDir");
                    throw null;
                }
                // The list is reloaded so each TimelineClip carries the new flag before the
                // timeline redraws.
                keepActivity.clips = ClipStore.listClips(gameDir);
                keepActivity.rebuildTimeline();
                // clipMeta is the object read before the toggle, so a clip that was unmarked
                // reports "Kept ✓".
                keepActivity.showToast(!clipMeta.getMarked() ? "Kept ✓" : "Removed keep");
                return;
            case 2:
                EditorActivity queueActivity = (EditorActivity) target;
                LinkedHashMap selected = queueActivity.selectedClips;
                // While busy, taps do nothing.
                if (!queueActivity.busy) {
                    if (selected.containsKey(position)) {
                        selected.remove(Integer.valueOf(position));
                    } else {
                        // A null value marks the whole clip; the highlight builder turns null into
                        // a segment with no start or end.
                        selected.put(position, null);
                    }
                    queueActivity.updateQueueSummary();
                    queueActivity.rebuildTimeline();
                    return;
                }
                return;
            default:
                ColorPickerDialog colorPickerDialog = (ColorPickerDialog) target;
                Intrinsics.checkNotNullParameter(colorPickerDialog, "this$0");
                // Fills the dialog's hsv array from the packed color before the sliders are
                // synced.
                Color.colorToHSV(position, colorPickerDialog.hsv);
                colorPickerDialog.syncSliders();
                return;
        }
    }
}
