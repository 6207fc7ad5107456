/*
 * Handles a tap on one game row in the picker, and the mode picks the action. Mode 0 either opens
 * the game in EditorActivity, passing the folder path and team names as extras, or, in selection
 * mode, toggles the game's absolute path in the activity's shared selectedPaths set and redraws
 * the list. Any other mode starts deletion: it refuses the folder GameStorage.isRecording reports
 * as recording, and otherwise sizes the folder on disk and shows a confirmation dialog. The dialog
 * passes the item to DialogClickListener2 with code 5.
 */
package app.editor;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.scoreboard.handlers.DialogClickListener2;

import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.lorrinia.scoreboard3.editor.GamePickerActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.Set;

public final class GameItemClickListener implements View.OnClickListener {
    /**
     * Value 0 selects or opens the game; every other value starts the delete flow.
     */
    public final int mode;
    public final GamePickerActivity activity;
    public final GameInfo item;

    public GameItemClickListener(GamePickerActivity activity, GameInfo gameInfo, int i) {   mode = i;    this.activity = activity;    item = gameInfo;    }

    @Override
    public final void onClick(View view) {
        GamePickerActivity activity = this.activity;
        switch (mode) {
            case 0:
                // In selection mode toggles this game's selection, otherwise opens it in the editor.
                File dir = item.dir;
                if (activity.selectionMode) {
                    Set<String> selectedPath = activity.selectedPaths;
                    String path = dir.getAbsolutePath();
                    // Set.add returns false when the path is already present, so a second tap
                    // removes it; this add-then-remove pair toggles membership without a separate
                    // contains check.
                    if (!selectedPath.add(path)) {
                        selectedPath.remove(path);
                    }
                    // The list is redrawn after every change so the rows reflect the current
                    // contents of selectedPaths.
                    activity.refreshList();

                } else {
                    GameMeta meta = item.meta;

                    Intent intent = new Intent(activity, EditorActivity.class);
                    // Extras are looked up by these string keys, so renaming a key here breaks
                    // whatever reads the intent.
                    intent.putExtra("editor_game_dir", dir.getAbsolutePath());
                    intent.putExtra("editor_home_name", meta.homeTeam);
                    intent.putExtra("editor_away_name", meta.awayTeam);
                    activity.startActivity(intent);

                }
                break;
            default:
                // Asks for confirmation before deleting this game, unless it is still recording.
                dir = item.dir;
                GameMeta meta = item.meta;

                int clipCount = item.clipCount;

                // isRecording compares this folder's absolute path with GameStorage.recordingPath,
                // so only the one folder currently being recorded is blocked.
                if (GameStorage.isRecording(dir)) {
                    // The literal 0 duration is Toast.LENGTH_SHORT.
                    Toast.makeText(
                            activity,
                            "Can't delete a game while it's still recording.",
                            0
                    ).show();
                } else {
                    long totalBytes = GameStorage.getDirectorySize(dir);
                    String sizeText = GamePickerActivity.formatSize(totalBytes);

                    // Singular only for exactly one clip, so zero clips reads "all 0 clips".
                    String word = clipCount == 1 ? "clip" : "clips";

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

                    builder.setTitle("Delete this game?");

                    String message = "Permanently deletes \"" + meta.homeTeam + " vs " + meta.awayTeam + "\" and all " + clipCount + " " + word + " (" + sizeText + ") from this device. This can't be undone.";
                    builder.setMessage(message);

                    // The actual deletion happens only when Delete is pressed, through
                    // DialogClickListener2 with the item and code 5; Cancel passes null, so the
                    // dialog just closes.
                    builder.setPositiveButton("Delete", new DialogClickListener2(item, 5, activity));
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
                break;
        }
    }
}
