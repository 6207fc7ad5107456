/*
 * Handles a long press in one of two modes chosen by id: id 0 opens the stream settings dialog on
 * a ScoreboardActivity, and any other id acts on an EditorActivity's selected timeline clip. In
 * the editor mode, a press while the editor is busy does nothing. A press with currentIndex
 * outside the clip list shows a toast asking for a selection. A press the feature gate does not
 * allow shows a plan toast. Otherwise a confirmation dialog appears, and its positive button hands
 * the clip's file to DialogClickListener2. Every path returns true, so the long press is always
 * reported as consumed.
 */
package app.scoreboard.handlers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.editor.TimelineClip;
import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.List;

public final class ActionLongClickListener implements View.OnLongClickListener {
    public final int id;
    /**
     * Held as the base type because the concrete activity depends on id; onLongClick casts it to
     * EditorActivity or ScoreboardActivity, so an id paired with the wrong activity throws
     * ClassCastException.
     */
    public final AppCompatActivity target;

    public ActionLongClickListener(AppCompatActivity activity, int id) {
        this.id = id;
        this.target = activity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int id = this.id;
        boolean hasSelection = true;
        if (id != 0) {
            EditorActivity editorActivity = (EditorActivity) this.target;
            if (!editorActivity.busy) {
                int index = editorActivity.currentIndex;
                // A valid index lies in 0 to size - 1; for example, currentIndex -1, or index 3
                // with a list of 3 clips, both leave hasSelection false.
                if (index < 0 || index >= ((List) editorActivity.clips).size()) {
                    hasSelection = false;
                }
                if (hasSelection) {
                    if (editorActivity.getFeatureGate().getCanExportClips()) {
                        Integer exportsPerMonth = editorActivity.getFeatureGate().getExportsPerMonth();
                        // A null exportsPerMonth passes this check, as does any nonzero count;
                        // only an explicit 0, or getCanExportClips being false, falls through to
                        // the plan toast.
                        if (exportsPerMonth == null || exportsPerMonth.intValue() != 0) {
                            // The file is read before the dialog opens, so the dialog acts on the
                            // clip selected at long-press time even if the selection changes while
                            // it is showing.
                            File file = ((TimelineClip) ((List) editorActivity.clips).get(editorActivity.currentIndex)).file;
                            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(editorActivity);
                            dialogBuilder.setTitle("Export & remove");
                            dialogBuilder.setMessage("Saves this clip to your gallery, then removes the app copy to free space. This can't be undone \u2014 your gallery copy stays.");
                            DialogClickListener2 listener = new DialogClickListener2(editorActivity, 3, file);
                            dialogBuilder.setPositiveButton("Export & remove", listener);
                            dialogBuilder.setNegativeButton("Cancel", null);
                            dialogBuilder.show();
                            return true;
                        }
                    }
                    editorActivity.showToast("Exporting clips isn't included on your plan.");
                    return true;
                }
                editorActivity.showToast("Tap a clip in the timeline first");
                return true;
            }
            // A press while busy is still reported as handled, so no other listener acts on it.
            return true;
        }
        ScoreboardActivity scoreboardActivity = (ScoreboardActivity) this.target;
        scoreboardActivity.showStreamSettingsDialog();
        return true;
    }
}
