/*
 * Handles six kinds of dialog clicks in one class, chosen by mode: picking a sport in
 * MainActivity, storing a token, launching a video export coroutine, opening an export dialog in
 * the editor, deleting a list of picked games, and deleting one game. target2 and target3 hold
 * different types for each mode and are cast inside each branch, so the constructor arguments must
 * match the mode or the click throws ClassCastException. Both deletion branches measure sizes with
 * GameStorage.sizeOf, report the freed space in a toast and refresh the picker list.
 */
package app.scoreboard.handlers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.lorrinia.scoreboard3.editor.GamePickerActivity;
import com.lorrinia.scoreboard3.ui.MainActivity;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import app.sports.Sport;
import app.editor.ExportAction;
import app.editor.GameInfo;
import app.editor.GameStorage;
import app.ui.binding.FormBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 4 select a case; any other value runs the single-game deletion in the default
     * branch.
     */
    public final int mode;
    public final Object target2;
    public final Object target3;

    /**
     * The mode is the middle argument, between the two targets.
     */
    public DialogClickListener2(Object target2,int mode, Object target3) {
        super();

        this.mode = mode;
        this.target2 = target2;
        this.target3 = target3;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) target2;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                List sports = (List) target3;
                Intrinsics.checkNotNullParameter(sports, "$sports");
                // i is the position of the clicked entry, so the list must be in the same order as
                // the entries the dialog showed; a position past its end throws
                // IndexOutOfBoundsException.
                Sport sport = (Sport) sports.get(i);

                mainActivity.selectedSport = sport;
                FormBinding formBinding = mainActivity.binding;
                // throwUninitializedPropertyAccessException always throws, so the null assignment
                // never takes effect and the click fails if binding was never set.
                if (formBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    formBinding = null;
                }
                formBinding.sportView.setText(sport.getLabel());

                // The sport is stored and its label shown before these calls, and the dialog is
                // dismissed only after both return.
                mainActivity.updateSetsVisibility();
                mainActivity.saveTeamSettings();
                dialogInterface.dismiss();

                break;
            case 1:
                MainActivity mainActivity2 = (MainActivity) target2;
                String token = (String) target3;
                mainActivity2.getTokenStore().setToken(token);
                FormBinding formBinding2 = mainActivity2.binding;
                if (formBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    formBinding2 = null;
                }
                formBinding2.thirdButton.setVisibility(View.VISIBLE);
                mainActivity2.refreshAccount();
                break;
            case 2:

                ScoreboardActivity scoreboardActivity = (ScoreboardActivity)target2;
                File exportFile = (File)target3;

                // The export runs in the scoreboard activity's lifecycle scope, so it is cancelled
                // when that activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(scoreboardActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportVideoCoroutine(scoreboardActivity, exportFile, null, 2));

                break;
            case 3:

                EditorActivity editorActivity = (EditorActivity)target2;
                File gameFile = (File)target3;

                editorActivity.showExportDialog(new ExportAction(editorActivity, gameFile, 0));

                break;
            case 4:
                ArrayList games = (ArrayList) target2;
                GamePickerActivity picker = (GamePickerActivity) target3;
                // size is read once. freedBytes and deleted grow only for games whose delete
                // returned true. For three games where one delete fails, the toast reads "Deleted
                // 2 games" and sums only the two deleted sizes.
                int size = games.size();
                long freedBytes = 0L;
                int deleted = 0;
                int index = 0;
                while (index < size) {
                    Object item = games.get(index);
                    index++;
                    GameInfo game = (GameInfo) item;
                    // Size is measured before deleting so the freed space can be reported.
                    long gameSize = GameStorage.sizeOf(game.file);
                    if (GameStorage.delete(game.file)) {
                        freedBytes += gameSize;
                        deleted++;
                    }
                }
                // The plural s is dropped only when exactly one game was deleted, so zero
                // deletions read "Deleted 0 games".
                Toast.makeText(picker,
                        new StringBuilder("Deleted ").append(deleted).append(" game").append(deleted == 1 ? "" : "s")
                                .append(" \u00b7 freed ").append(GamePickerActivity.formatSize(freedBytes)).toString(),
                        Toast.LENGTH_SHORT).show();
                // Selection mode is switched off and the selected paths are cleared before the
                // refresh, however many deletes succeeded.
                picker.selectionMode = false;
                picker.selectedPaths.clear();
                picker.refreshList();
                break;
            default:
                GameInfo singleGame = (GameInfo) target2;
                GamePickerActivity picker2 = (GamePickerActivity) target3;
                File gameDir = singleGame.file;
                // Only a successful delete reports the freed size; the list is refreshed in both
                // cases.
                long singleSize = GameStorage.sizeOf(gameDir);
                Toast.makeText(picker2,
                        GameStorage.delete(gameDir) ? "Game deleted \u00b7 freed ".concat(GamePickerActivity.formatSize(singleSize))
                                : "Couldn't delete the game.", Toast.LENGTH_SHORT).show();
                picker2.refreshList();
                break;
        }
    }
}
