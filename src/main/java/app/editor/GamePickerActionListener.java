/*
 * Handles the picker's action controls, and the mode selects the action. Mode 0 switches selection
 * mode on or off, mode 1 syncs the selection with the select-all checkbox, and any other value
 * confirms a bulk delete. Every branch works on the activity's shared selectedPaths set of
 * absolute folder paths. Modes other than 0 rescan the games folder with GameStorage.listGames, so
 * they work from what is on disk now. The bulk delete keeps out the game being recorded and passes
 * the rest to DialogClickListener2 with code 4.
 */
package app.editor;

import android.view.View;
import android.widget.Toast;

import app.scoreboard.handlers.DialogClickListener2;
import app.ui.binding.GamePickerBinding;

import com.lorrinia.scoreboard3.editor.GamePickerActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class GamePickerActionListener implements View.OnClickListener {
    public final int mode;
    public final GamePickerActivity activity;

    public GamePickerActionListener(GamePickerActivity activity, int i) {   mode = i;    this.activity = activity; }

    @Override
    public final void onClick(View view) {
        GamePickerActivity activity = this.activity;
        Set<String> selectedPaths = activity.selectedPaths;
        switch (mode) {
            case 0:
                // Toggles selection mode; the selection is cleared either way.
                if (activity.selectionMode) {
                    activity.selectionMode = false;
                    selectedPaths.clear();
                    activity.refreshList();
                } else {
                    activity.selectionMode = true;
                    selectedPaths.clear();
                    activity.refreshList();
                }


                break;
            case 1:
                // Selects every game when "select all" is checked, otherwise clears the selection.

                Iterable<GameInfo> games = GameStorage.listGames(activity.getGamesDir());
                // collectionSizeOrDefault gives the size when the Iterable is a Collection and 10
                // otherwise; it only sets the initial capacity.
                ArrayList<String> paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(games, 10));
                for (GameInfo gameInfo : games) {
                    String absolutePath = gameInfo.dir.getAbsolutePath();
                    paths.add(absolutePath);
                }

                GamePickerBinding binding = activity.binding;
                // The checkbox state is read at click time: checked adds every current path
                // (duplicates collapse in the Set), and unchecked empties the selection entirely.
                if (binding.selectAll.isChecked()) {
                    selectedPaths.addAll(paths);
                } else {
                    selectedPaths.clear();
                }
                activity.refreshList();
                break;

            default:
                // Asks for confirmation before deleting the selected games; a game still recording is kept.

                Iterable<GameInfo> all = GameStorage.listGames(activity.getGamesDir());
                ArrayList<GameInfo> selected = new ArrayList<>();

                // Only games still found on disk whose path is in the set are kept, so paths of
                // folders that no longer exist are ignored.
                for (GameInfo gameInfo : all) {
                    if (selectedPaths.contains(gameInfo.dir.getAbsolutePath())) {
                        selected.add(gameInfo);
                    }
                }
                if (selected.isEmpty()) {
                    // With nothing selected the click does nothing: no dialog, no toast and no
                    // refresh.
                    return;
                }

                // running and deletable split the selection by isRecording; since recordingPath is
                // a single path and listed folders are distinct, running holds at most one game,
                // which is why the suffix below speaks of one game.
                ArrayList<GameInfo> running = new ArrayList<>();
                for (GameInfo item : selected) {
                    if (GameStorage.isRecording(item.dir)) {
                        running.add(item);
                    }
                }

                List<GameInfo> deletable = new ArrayList<>();
                for (GameInfo item : selected) {
                    if (!GameStorage.isRecording(item.dir)) {
                        deletable.add(item);
                    }
                }

                // Reached only when the sole selected game is the one still recording.
                if (deletable.isEmpty()) {
                    Toast.makeText(
                            activity,
                            "Can't delete a game while it's still recording.",
                            0
                    ).show();

                } else {

                    // Sizes are summed over deletable games only, so the dialog reports what will
                    // really be removed; for example, folders of 1048576 and 524288 bytes give
                    // 1572864 before formatSize.
                    long totalBytes = 0L;
                    for (final GameInfo item : deletable) {
                        totalBytes += GameStorage.getDirectorySize(item.dir);
                    }

                    final int n = deletable.size();

                    String skippedSuffix = running.isEmpty() ? "" : "\n\n(1 game is still recording and will be kept.)";

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

                    // n = 1 gives "Delete 1 game?" and n = 3 gives "Delete 3 games?".
                    builder.setTitle("Delete " + n + " game" + (n == 1 ? "" : "s") + '?');

                    String message = "Permanently deletes " + n + " game" + (n != 1 ? "s" : "")
                            + " and all their clips (" + GamePickerActivity.formatSize(totalBytes)
                            + ") from this device. This can't be undone." + skippedSuffix;
                    builder.setMessage(message);


                    // The filtered deletable list is handed over, so the recording game is never
                    // passed for deletion.
                    builder.setPositiveButton("Delete " + n, new DialogClickListener2(deletable, 4, activity));


                    builder.setNegativeButton("Cancel", null);

                    builder.show();
                }
                break;
        }
    }
}
