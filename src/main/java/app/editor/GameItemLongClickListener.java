/*
 * Handles a long press on a game row by changing the picker activity's shared selection state.
 * Outside selection mode it switches selection mode on with only this game selected; inside
 * selection mode it toggles this game's path. In both cases it redraws the list.
 */
package app.editor;

import android.view.View;

import com.lorrinia.scoreboard3.editor.GamePickerActivity;

import java.io.File;
import java.util.Set;

public final class GameItemLongClickListener implements View.OnLongClickListener {
    public final GamePickerActivity activity;
    public final GameInfo item;

    public GameItemLongClickListener(GamePickerActivity activity, GameInfo gameInfo) {  this.activity = activity;    item = gameInfo;    }

    /** Enters selection mode with this game selected, or toggles it when already selecting. */
    @Override
    public final boolean onLongClick(View view) {
        GamePickerActivity activity = this.activity;
        Set<String> selectedPaths = activity.selectedPaths;
        File dir = item.dir;
        if (!activity.selectionMode) {
            activity.selectionMode = true;
            // Clearing first drops paths left from an earlier selection, so the new selection
            // holds exactly one path.
            selectedPaths.clear();
            String path = dir.getAbsolutePath();
            selectedPaths.add(path);
            activity.refreshList();
        } else {
            String path = dir.getAbsolutePath();
            if (!selectedPaths.add(path)) {
                selectedPaths.remove(path);
            }
            activity.refreshList();
        }
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for it.
        return true;
    }
}
