package com.lorrinia.scoreboard3.editor;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.base.BaseActivity;

import app.editor.GameInfo;
import app.editor.GameItemClickListener;
import app.editor.GameItemLongClickListener;
import app.editor.GamePickerActionListener;
import app.editor.GameStorage;

import app.ui.binding.GamePickerBinding;

import com.lorrinia.playcam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the recorded games under replay_buffer, newest first. A tap opens a game in the editor;
 * in selection mode taps toggle games, which can then be deleted together.
 */
public final class GamePickerActivity extends BaseActivity {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE d MMM yyyy, HH:mm", Locale.getDefault());

    public GamePickerBinding binding;
    public boolean selectionMode = false;
    /**
     * Absolute paths of the selected game directories.
     */
    public final Set<String> selectedPaths = new LinkedHashSet<>();

    /**
     * For example, 40,200,000 bytes gives "40 MB" and 1,530,000,000 gives "1.5 GB".
     */
    public static String formatSize(long bytes) {
        if (bytes >= 1_000_000_000L) {
            return String.format(Locale.US, "%.1f GB", bytes / 1e9);
        }
        if (bytes >= 1_000_000L) {
            return String.format(Locale.US, "%.0f MB", bytes / 1e6);
        }
        return String.format(Locale.US, "%d KB", (bytes + 999) / 1000);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = GamePickerBinding.inflate(getLayoutInflater());
        setContentView(this.binding.root);
        this.binding.selectButton.setOnClickListener(new GamePickerActionListener(this, 0));
        this.binding.selectAll.setOnClickListener(new GamePickerActionListener(this, 1));
        this.binding.deleteSelectedButton.setOnClickListener(new GamePickerActionListener(this, 2));
    }

    /**
     * The list is read again on every return, so games changed in the editor show their new
     * clip counts.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Same place as the editor's: the external Movies directory when available, otherwise the
     * internal files directory.
     */
    public final File getGamesDir() {
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File gamesDir = new File(externalFilesDir == null ? getFilesDir() : externalFilesDir, "replay_buffer");
        gamesDir.mkdirs();
        return gamesDir;
    }

    /**
     * Rebuilds the rows from disk and syncs the selection bar with selectionMode and selectedPaths.
     */
    public final void refreshList() {
        List<GameInfo> games = GameStorage.listGames(getGamesDir());
        this.binding.gameList.removeAllViews();
        this.binding.emptyState.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
        this.binding.selectButton.setText(this.selectionMode ? "Done" : "Select");
        this.binding.selectionBar.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
        int selectedCount = 0;
        for (GameInfo game : games) {
            boolean selected = this.selectedPaths.contains(game.dir.getAbsolutePath());
            if (selected) {
                selectedCount++;
            }
            View row = getLayoutInflater().inflate(R.layout.item_game, this.binding.gameList, false);
            ((TextView) row.findViewById(R.id.gameTitle)).setText(game.meta.homeTeam + " vs " + game.meta.awayTeam);
            String details = DATE_FORMAT.format(new Date(game.meta.startedAtMs)) + "  ·  " + game.clipCount + (game.clipCount == 1 ? " clip" : " clips") + "  ·  " + formatSize(GameStorage.getDirectorySize(game.dir));
            if (GameStorage.isRecording(game.dir)) {
                details += "  ·  ● recording";
            }
            ((TextView) row.findViewById(R.id.gameDetails)).setText(details);
            CheckBox check = row.findViewById(R.id.gameCheck);
            check.setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
            check.setChecked(selected);
            View delete = row.findViewById(R.id.gameDelete);
            delete.setVisibility(this.selectionMode ? View.GONE : View.VISIBLE);
            delete.setOnClickListener(new GameItemClickListener(this, game, 1));
            row.setOnClickListener(new GameItemClickListener(this, game, 0));
            row.setOnLongClickListener(new GameItemLongClickListener(this, game));
            this.binding.gameList.addView(row);
        }
        this.binding.selectAll.setChecked(!games.isEmpty() && selectedCount == games.size());
    }
}
