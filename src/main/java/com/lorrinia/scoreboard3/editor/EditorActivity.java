/*
 * Drives a clip editor screen for one recorded game. onCreate binds the layout views, picks a game
 * directory from the intent or the replay_buffer folder, loads its clips and wires every control
 * to listener objects that receive this activity. The clips list is the shared backbone:
 * currentIndex, the keys of selectedClips and the indices given to row listeners all point into
 * it. Rows are grouped by set and filtered by team; tapping one plays it with a score overlay. A
 * trim panel maps a 0..1000 range slider onto the clip length. A highlight queue totals selected
 * durations against a three-minute limit. Exports run through a lazily built VideoExporter and can
 * be copied into the shared Movies collection.
 */
package com.lorrinia.scoreboard3.editor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import app.base.BaseActivity;

import databinding.ActivityEditorBinding;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.editor.ClipActionClickListener;
import app.editor.ClipStore;
import app.editor.EditorControlClickListener;
import app.editor.RangeSliderTouchListener;
import app.editor.EditorResetTask;
import app.editor.ExportRequest;
import app.editor.FeatureGateLoader2;
import app.editor.GameInfo;
import app.editor.GameStorage;
import app.editor.NoOpTask;
import app.editor.RangeSliderListener;
import app.editor.SeekBarListener;
import app.editor.TimelineClip;
import app.editor.VideoExporter;
import app.editor.VideoPreparedListener;

import androidx.media3.transformer.Transformer;

import app.media.ScrollToRunnable;

import app.runnables.ProgressRunnable;

import app.scoreboard.handlers.ActionClickListener;
import app.scoreboard.handlers.ActionLongClickListener;
import app.scoreboard.handlers.DialogClickListener;
import app.scoreboard.handlers.SuspendTask;

import app.replay.PlayerCompletionListener;
import app.replay.PlayerErrorListener;

import app.text.TextFormat;

import app.util.AppUtils;

import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.data.platform.FeatureGate;
import com.google.android.material.slider.RangeSlider;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Every field is public, and each listener built in onCreate and rebuildTimeline is given a
 * reference to this activity.
 */
public final class EditorActivity extends BaseActivity {
    public static final int NONE = 0;
    public static final int DEFAULT_FILTER_INDEX = 0;

    /**
     * Built on the first getFeatureGate call and cached after that, so the several gate checks in
     * onCreate and in each rebuildTimeline share one FeatureGate instance.
     */
    public final Lazy featureGateLazy = LazyKt.lazy(new FeatureGateLoader2(this));
    /**
     * Created on the first getController call. onDestroy calls getController, so the exporter is
     * built at teardown even when no export ran.
     */
    public final Lazy controllerLazy = LazyKt.lazy(new EditorResetTask(this, 1));

    /**
     * Stays null until onCreate has found every required view. Each method here that reads it
     * throws an uninitialized-property exception if it is called before then.
     */
    public ActivityEditorBinding binding;

    /**
     * Replaced in onCreate by the clips read from the game directory. currentIndex, the keys of
     * selectedClips and the indices handed to row listeners are all positions in this list, so
     * they must be remapped or cleared whenever the list changes.
     */
    public List<TimelineClip> clips = CollectionsKt.emptyList();
    /**
     * rebuildTimeline treats "home" and "away" as filters and shows every clip for any other
     * value. buildFilterBar draws the button whose key equals this value at full opacity.
     */
    public String teamFilter = "all";
    /**
     * -1 means no clip has been chosen. playClip only stores indices that fall inside clips.
     */
    public int currentIndex = -1;

    /**
     * Maps a clip index to an optional (start, end) range in milliseconds. A key with a null value
     * stands for the whole clip. Insertion order is kept, so entries are iterated in the order
     * they were added.
     */
    public final LinkedHashMap<Integer, Pair<Long, Long>> selectedClips = new LinkedHashMap<>();

    /**
     * These defaults are kept when the matching intent extra is missing or blank. They label
     * filter buttons, timeline rows and the score overlay.
     */
    public String homeName = "Home";
    public String awayName = "Away";
    public boolean busy = false;
    /**
     * Clip lengths in milliseconds, keyed by bare file name rather than full path.
     * updateQueueSummary counts a missing entry as zero, and resetTrimRange then falls back to the
     * player's own duration.
     */
    public final HashMap<String, Long> durationCache = new HashMap<>();
    /**
     * While true, playClip resets the trim range for the new clip and playNextClip does not
     * advance. hideTrimPanel clears it.
     */
    public boolean trimming = false;
    /**
     * Trim in and out points in milliseconds inside the current clip. Null means no point is set,
     * and updateTrimReadout shows a dash in that case.
     */
    public Long inPoint = null;
    public Long outPoint = null;
    /**
     * Length that fractionToMs scales slider values against. It is set only by resetTrimRange, and
     * a zero value maps every slider value to 0.
     */
    public long durationMs = 0;
    /**
     * Raised only around the programmatic setValues call in resetTrimRange.
     */
    public boolean updatingRange = false;
    public File gameDir;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread. onDestroy and
     * hideTrimPanel remove progressRunnable from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ProgressRunnable progressRunnable = new ProgressRunnable(16, this);

    public boolean unusedFlag = false;
    /**
     * True while the user drags the trim playhead, so the progress tick leaves it alone.
     */
    public boolean userSeeking = false;

    /**
     * Inserts a pending video row into MediaStore under Movies, copies the file into it, and then
     * clears the pending flag. Returns the new Uri, or null when the row cannot be created or
     * written. The display name carries a year-month-day_hour-minute-second stamp, formatted with
     * Locale.US so the digits stay ASCII. The string keys are the MediaStore DISPLAY_NAME,
     * MIME_TYPE, RELATIVE_PATH and IS_PENDING columns. A pending value of 1 keeps the item hidden
     * from other apps until the final update.
     */
    public static final Uri saveToGallery(EditorActivity activity, File file) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        ContentValues values = new ContentValues();
        values.put("_display_name", "PlayCam_" + stamp + ".mp4");
        values.put("mime_type", "video/mp4");
        values.put("relative_path", Environment.DIRECTORY_MOVIES + "/PlayCam");
        values.put("is_pending", Integer.valueOf(1));
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The resolver returns null when it cannot create the row; nothing has been written yet,
        // so there is nothing to clean up.
        if (uri == null) {
            return null;
        }

        boolean copied;
        try {
            // A null stream is treated the same as a failed copy, so the pending row gets deleted
            // below.
            OutputStream out = contentResolver.openOutputStream(uri);
            if (out == null) {
                copied = false;
            } else {
                // try-with-resources closes both streams even when the copy throws. The outer
                // catch then turns any throwable into copied = false.
                try (OutputStream output = out; FileInputStream input = new FileInputStream(file)) {
                    AppUtils.copyStream(input, output);
                }
                copied = true;
            }
        } catch (Throwable th) {
            copied = false;
        }

        if (!copied) {
            // Remove the pending entry that could not be written
            try {
                contentResolver.delete(uri, null, null);
            } catch (Throwable th) {
                // A failing delete is handed to AppUtils.createFailure and goes no further, so the
                // method still returns null.
                AppUtils.createFailure(th);
            }
            uri = null;
        } else {
            // Clearing first means the update sends only the pending flag, not the name, type and
            // path again.
            values.clear();
            values.put("is_pending", Integer.valueOf(0));
            contentResolver.update(uri, values, null, null);
        }
        return uri;
    }

    /**
     * Bit 1 of defaultsMask swaps onDone for NoOpTask.INSTANCE, and bit 2 swaps file for null. For
     * example, mask 3 applies both swaps and mask 0 passes the arguments through unchanged. The
     * activity is marked busy before exportAction runs, so the export controls are already
     * disabled while the request is handled.
     */
    public static final void startExport(EditorActivity activity, Function0 onDone, File file, Function1 exportAction, int defaultsMask) {
        Function0 callback = (defaultsMask & 1) != 0 ? NoOpTask.INSTANCE : onDone;
        File outputFile = (defaultsMask & 2) != 0 ? null : file;
        activity.setBusy(true);
        exportAction.invoke(new ExportRequest(activity, outputFile, callback));
    }

    public final FeatureGate getFeatureGate() {
        return (FeatureGate) this.featureGateLazy.getValue();
    }

    /**
     * Shows the export progress bar while busy and toggles nine controls: both export entry
     * points, prev, next, play/pause, trim entry, trim export, trim add and the range slider. The
     * trim cancel button, the filter buttons and the timeline rows are left as they are.
     */
    public final void setBusy(boolean isExporting) {
        this.busy = isExporting;

        ActivityEditorBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.exportProgress.setVisibility(isExporting ? View.VISIBLE : View.GONE);

        ActivityEditorBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding2.exportButton.setEnabled(!isExporting);

        ActivityEditorBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding3.highlightBarButton.setEnabled(!isExporting);

        ActivityEditorBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding4.prevButton.setEnabled(!isExporting);

        ActivityEditorBinding binding5 = this.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding5.nextButton.setEnabled(!isExporting);

        ActivityEditorBinding binding6 = this.binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding6.playPauseButton.setEnabled(!isExporting);

        ActivityEditorBinding binding7 = this.binding;
        if (binding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding7.trimEntryButton.setEnabled(!isExporting);

        ActivityEditorBinding binding8 = this.binding;
        if (binding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding8.trimExportButton.setEnabled(!isExporting);

        ActivityEditorBinding binding9 = this.binding;
        if (binding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding9.trimAddButton.setEnabled(!isExporting);

        ActivityEditorBinding binding10 = this.binding;
        if (binding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding10.trimRange.setEnabled(!isExporting);
    }

    /**
     * Truncates toward zero after scaling. For example, 6 dp at density 2.75 gives 16.5, which
     * becomes 16 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Binds the views, reads the team names and game directory from the intent, loads clips and
     * wires listeners. It then applies the feature gate to the action buttons and either shows the
     * empty state or builds the timeline and starts background work on the clip files. If any
     * required view is missing, it throws instead of continuing.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root view returned here is the one passed to
        // setContentView below.
        View rootView = getLayoutInflater().inflate(R.layout.activity_editor, null, false);
        // Holds the id currently being looked up, so the exception after the labeled block can
        // name the first view that was not found.
        int missingId;
        // Every view of the layout must be present; the first missing one is reported below.
        bind: {
            missingId = R.id.editorPlayer;
            VideoView editorPlayer = (VideoView) AppUtils.findChildViewById(rootView, R.id.editorPlayer);
            if (editorPlayer == null) {
                break bind;
            }
            missingId = R.id.emptyState;
            TextView emptyState = (TextView) AppUtils.findChildViewById(rootView, R.id.emptyState);
            if (emptyState == null) {
                break bind;
            }
            missingId = R.id.exportButton;
            Button exportButton = (Button) AppUtils.findChildViewById(rootView, R.id.exportButton);
            if (exportButton == null) {
                break bind;
            }
            missingId = R.id.exportProgress;
            ProgressBar exportProgress = (ProgressBar) AppUtils.findChildViewById(rootView, R.id.exportProgress);
            if (exportProgress == null) {
                break bind;
            }
            missingId = R.id.filterBar;
            LinearLayout filterBar = (LinearLayout) AppUtils.findChildViewById(rootView, R.id.filterBar);
            if (filterBar == null) {
                break bind;
            }
            missingId = R.id.highlightBadge;
            TextView highlightBadge = (TextView) AppUtils.findChildViewById(rootView, R.id.highlightBadge);
            if (highlightBadge == null) {
                break bind;
            }
            missingId = R.id.liveBanner;
            // liveBanner and videoContainer must exist in the layout but are not stored in the
            // binding.
            if ((TextView) AppUtils.findChildViewById(rootView, R.id.liveBanner) == null) {
                break bind;
            }
            missingId = R.id.nextButton;
            Button nextButton = (Button) AppUtils.findChildViewById(rootView, R.id.nextButton);
            if (nextButton == null) {
                break bind;
            }
            missingId = R.id.playPauseButton;
            Button playPauseButton = (Button) AppUtils.findChildViewById(rootView, R.id.playPauseButton);
            if (playPauseButton == null) {
                break bind;
            }
            missingId = R.id.prevButton;
            Button prevButton = (Button) AppUtils.findChildViewById(rootView, R.id.prevButton);
            if (prevButton == null) {
                break bind;
            }
            missingId = R.id.queueSummary;
            TextView queueSummary = (TextView) AppUtils.findChildViewById(rootView, R.id.queueSummary);
            if (queueSummary == null) {
                break bind;
            }
            missingId = R.id.scoreOverlay;
            TextView scoreOverlay = (TextView) AppUtils.findChildViewById(rootView, R.id.scoreOverlay);
            if (scoreOverlay == null) {
                break bind;
            }
            missingId = R.id.stitchButton;
            Button stitchButton = (Button) AppUtils.findChildViewById(rootView, R.id.stitchButton);
            if (stitchButton == null) {
                break bind;
            }
            missingId = R.id.timeline;
            LinearLayout timeline = (LinearLayout) AppUtils.findChildViewById(rootView, R.id.timeline);
            if (timeline == null) {
                break bind;
            }
            missingId = R.id.timelineScroll;
            ScrollView timelineScroll = (ScrollView) AppUtils.findChildViewById(rootView, R.id.timelineScroll);
            if (timelineScroll == null) {
                break bind;
            }
            missingId = R.id.trimAddButton;
            Button trimAddButton = (Button) AppUtils.findChildViewById(rootView, R.id.trimAddButton);
            if (trimAddButton == null) {
                break bind;
            }
            missingId = R.id.trimCancelButton;
            Button trimCancelButton = (Button) AppUtils.findChildViewById(rootView, R.id.trimCancelButton);
            if (trimCancelButton == null) {
                break bind;
            }
            missingId = R.id.trimEntryButton;
            Button trimEntryButton = (Button) AppUtils.findChildViewById(rootView, R.id.trimEntryButton);
            if (trimEntryButton == null) {
                break bind;
            }
            missingId = R.id.trimExportButton;
            Button trimExportButton = (Button) AppUtils.findChildViewById(rootView, R.id.trimExportButton);
            if (trimExportButton == null) {
                break bind;
            }
            missingId = R.id.trimPanel;
            LinearLayout trimPanel = (LinearLayout) AppUtils.findChildViewById(rootView, R.id.trimPanel);
            if (trimPanel == null) {
                break bind;
            }
            missingId = R.id.trimPlayhead;
            SeekBar trimPlayhead = (SeekBar) AppUtils.findChildViewById(rootView, R.id.trimPlayhead);
            if (trimPlayhead == null) {
                break bind;
            }
            missingId = R.id.trimRange;
            RangeSlider trimRange = (RangeSlider) AppUtils.findChildViewById(rootView, R.id.trimRange);
            if (trimRange == null) {
                break bind;
            }
            missingId = R.id.trimReadout;
            TextView trimReadout = (TextView) AppUtils.findChildViewById(rootView, R.id.trimReadout);
            if (trimReadout == null) {
                break bind;
            }
            missingId = R.id.trimTimeText;
            TextView trimTimeText = (TextView) AppUtils.findChildViewById(rootView, R.id.trimTimeText);
            if (trimTimeText == null) {
                break bind;
            }
            missingId = R.id.videoContainer;
            if ((FrameLayout) AppUtils.findChildViewById(rootView, R.id.videoContainer) == null) {
                break bind;
            }

            // The layout root must be a LinearLayout, or this cast throws.
            LinearLayout root = (LinearLayout) rootView;
            ActivityEditorBinding newBinding = new ActivityEditorBinding();
            newBinding.editorPlayer = editorPlayer;
            newBinding.emptyState = emptyState;
            newBinding.exportButton = exportButton;
            newBinding.exportProgress = exportProgress;
            newBinding.filterBar = filterBar;
            newBinding.highlightBadge = highlightBadge;
            newBinding.nextButton = nextButton;
            newBinding.playPauseButton = playPauseButton;
            newBinding.prevButton = prevButton;
            newBinding.queueSummary = queueSummary;
            newBinding.scoreOverlay = scoreOverlay;
            // The stitch button is stored under the name highlightBarButton, which is the name
            // setBusy and the styling code use.
            newBinding.highlightBarButton = stitchButton;
            newBinding.timeline = timeline;
            newBinding.timelineScroll = timelineScroll;
            newBinding.trimAddButton = trimAddButton;
            newBinding.trimCancelButton = trimCancelButton;
            newBinding.trimEntryButton = trimEntryButton;
            newBinding.trimExportButton = trimExportButton;
            newBinding.trimPanel = trimPanel;
            newBinding.trimPlayhead = trimPlayhead;
            newBinding.trimRange = trimRange;
            newBinding.trimReadout = trimReadout;
            newBinding.trimTimeText = trimTimeText;
            // These four fields are aliases holding the same views as editorPlayer,
            // trimEntryButton, trimRange and trimTimeText.
            newBinding.videoView = editorPlayer;
            newBinding.trimButton = trimEntryButton;
            newBinding.rangeSlider = trimRange;
            newBinding.timeText = trimTimeText;
            // The binding is assigned before any method that checks it runs; everything from here
            // on depends on that order.
            this.binding = newBinding;
            setContentView(root);

            String homeParam = getIntent().getStringExtra("editor_home_name");
            // A missing or blank extra falls back to the default. For example, "  " becomes "Home"
            // and " Eagles " is kept as given.
            this.homeName = homeParam == null || StringsKt.isBlank(homeParam) ? null : homeParam;
            if (this.homeName == null) {
                this.homeName = "Home";
            }

            String awayParam = getIntent().getStringExtra("editor_away_name");
            this.awayName = awayParam == null || StringsKt.isBlank(awayParam) ? null : awayParam;
            if (this.awayName == null) {
                this.awayName = "Away";
            }

            // The extra is used only when it names an existing directory. Otherwise the first game
            // returned by GameStorage.listGames under replay_buffer is used, and failing that the
            // replay_buffer folder itself. The base is the app's external Movies directory, or the
            // internal files directory when external storage is unavailable.
            String gameDirParam = getIntent().getStringExtra("editor_game_dir");

            File dir = null;
            if (gameDirParam != null) {
                File candidate = new File(gameDirParam);
                dir = candidate.isDirectory() ? candidate : null;
            }
            if (dir == null) {
                File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                File baseDir = externalFilesDir == null ? getFilesDir() : externalFilesDir;
                File bufferDir = new File(baseDir, "replay_buffer");
                // Ensures the folder exists before listing; the mkdirs result is not checked.
                bufferDir.mkdirs();
                List<GameInfo> games = GameStorage.listGames(bufferDir);
                GameInfo firstGame = games.isEmpty() ? null : games.get(0);
                if (firstGame != null) {
                    dir = firstGame.dir;
                } else {
                    // No game was found, so the lookup is repeated and the bare replay_buffer
                    // folder becomes the game directory.
                    File externalFilesDir2 = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    File baseDir2 = externalFilesDir2 == null ? getFilesDir() : externalFilesDir2;
                    File baseReplayDir = new File(baseDir2, "replay_buffer");
                    baseReplayDir.mkdirs();
                    dir = baseReplayDir;
                }
            }

            this.gameDir = dir;
            // Clips are read here, and again after an export that removes one. Indices stored
            // elsewhere refer to the current list.
            this.clips = ClipStore.listClips(dir);

            // Gives the highlight count badge an oval background in a fixed color.
            View badge = (TextView) this.binding.highlightBadge;
            GradientDrawable badgeShape = new GradientDrawable();
            badgeShape.setShape(GradientDrawable.OVAL);
            badgeShape.setColor(-1754827);
            badge.setBackground(badgeShape);

            // Preparation, completion and error events of the player are each handled by a
            // separate listener object that holds this activity.
            this.binding.editorPlayer.setOnPreparedListener(new VideoPreparedListener(this));
            this.binding.editorPlayer.setOnCompletionListener(new PlayerCompletionListener(2, this));
            this.binding.editorPlayer.setOnErrorListener(new PlayerErrorListener(1, this));

            // Every control shares EditorControlClickListener, each with its own int; trim cancel
            // uses 1. The export button also gets a long-click listener.
            this.binding.playPauseButton.setOnClickListener(new EditorControlClickListener(this, 0));
            this.binding.prevButton.setOnClickListener(new EditorControlClickListener(this, 2));
            this.binding.nextButton.setOnClickListener(new EditorControlClickListener(this, 3));
            this.binding.exportButton.setOnClickListener(new EditorControlClickListener(this, 4));
            this.binding.exportButton.setOnLongClickListener(new ActionLongClickListener(this, 1));
            this.binding.highlightBarButton.setOnClickListener(new EditorControlClickListener(this, 5));
            this.binding.trimEntryButton.setOnClickListener(new EditorControlClickListener(this, 6));
            this.binding.trimExportButton.setOnClickListener(new EditorControlClickListener(this, 7));
            this.binding.trimAddButton.setOnClickListener(new EditorControlClickListener(this, 8));
            this.binding.trimCancelButton.setOnClickListener(new EditorControlClickListener(this, 1));

            // The range slider gets both a value listener and a touch listener. The playhead
            // SeekBar gets its own listener.
            this.binding.trimRange.addOnChangeListener(new RangeSliderListener(this));
            this.binding.trimRange.addOnSliderTouchListener(new RangeSliderTouchListener(this));
            this.binding.trimPlayhead.setOnSeekBarChangeListener(new SeekBarListener(this));

            // Must run after the team names are resolved, because two of the filter buttons are
            // labelled with them.
            buildFilterBar();

            Button btn = (Button) this.binding.exportButton;
            // An export quota of zero blocks exporting
            boolean showExport = getFeatureGate().getCanExportClips();
            // A null exportsPerMonth skips the quota check. For example, canExportClips true with
            // a quota of 0 shows the locked label, while a quota of 5 or null leaves the button
            // unlocked.
            if (showExport) {
                Integer exportsPerMonth = getFeatureGate().getExportsPerMonth();
                if (exportsPerMonth != null && exportsPerMonth.intValue() == 0) {
                    showExport = false;
                }
            }
            // styleButton never disables the button; a locked state is shown only by reduced alpha
            // and a lock suffix.
            styleButton(btn, showExport, "\u2b07 Export clip");

            Button btn2 = (Button) this.binding.highlightBarButton;
            styleButton(btn2, getFeatureGate().getCanArrangeClips(), "\u2702 Make highlight");

            Button btn3 = (Button) this.binding.trimEntryButton;
            styleButton(btn3, getFeatureGate().getCanTrimClips(), "\u2702 Trim this clip");

            Button btn4 = (Button) this.binding.trimAddButton;
            // Unlike the buttons above, trim add is hidden entirely rather than shown as locked.
            btn4.setVisibility(getFeatureGate().getCanArrangeClips() ? View.VISIBLE : View.GONE);

            // With no clips, the empty-state text replaces the timeline and no playback is
            // started.
            if (this.clips.isEmpty()) {
                this.binding.emptyState.setVisibility(View.VISIBLE);
                this.binding.timelineScroll.setVisibility(View.GONE);
            } else {
                // currentIndex is still -1 here, so no row is highlighted and no clip starts
                // playing until one is tapped.
                rebuildTimeline();
                // collectionSizeOrDefault returns the list's size, so the file list is allocated
                // at its final capacity.
                ArrayList<File> files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.clips, 10));
                for (TimelineClip clip : this.clips) {
                    files.add(clip.file);
                }
                LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
                // Runs SuspendTask on the IO dispatcher inside lifecycleScope, so the work is
                // cancelled when the activity is destroyed. It receives the file of each clip in
                // list order.
                BuildersKt.launch(lifecycleScope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new SuspendTask(3, this, null, files).invokeSuspend(continuation));
            }
            // Runs in both branches; with nothing selected it hides the badge and the queue
            // summary.
            updateQueueSummary();
            return;
        }
        // Reached only through a break above. getResourceName gives the full "package:id/name"
        // form of the missing view's id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Playback is paused only if it was running, and the label is refreshed to match. Nothing
        // here resumes it later.
        if (this.binding.editorPlayer.isPlaying()) {
            this.binding.editorPlayer.pause();
            updatePlayPauseLabel();
        }
    }

    @Override
    public final void onDestroy() {
        // Pending progress ticks are removed first so they cannot run against a destroyed
        // activity.
        this.handler.removeCallbacks(this.progressRunnable);
        VideoExporter controller = getController();

        // Cancel any ongoing export
        try {
            // Cancels a running Transformer. A throwable from cancel is handed to
            // AppUtils.createFailure rather than interrupting teardown.
            Transformer it = controller.transformer;
            if (it != null) {
                it.cancel();
            }
        } catch (Throwable th) {
            AppUtils.createFailure(th);
        }
        // Cleared so the exporter no longer holds the Transformer after the activity is gone.
        controller.transformer = null;
        super.onDestroy();
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public final VideoExporter getController() {
        return (VideoExporter) this.controllerLazy.getValue();
    }

    /**
     * Shows a two-item chooser. The listener gets the tapped position, 0 for the vertical reel and
     * 1 for landscape, and passes the choice on to onChosen.
     */
    public final void showExportDialog(Function1 onChosen) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Export as");
        CharSequence[] items = new String[]{"Reel (9:16, vertical)", "Landscape (16:9)"};
        DialogClickListener listener = new DialogClickListener(onChosen);
        builder.setItems(items, listener);
        builder.show();
    }

    public final void buildFilterBar() {
        ActivityEditorBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Removing the old buttons first means repeated calls never stack duplicates.
        binding.filterBar.removeAllViews();
        Pair[] pArr = new Pair[3];
        pArr[0] = new Pair("all", "All");
        pArr[1] = new Pair("home", this.homeName);
        pArr[2] = new Pair("away", this.awayName);
        List filters = CollectionsKt.listOf(pArr);
        for (Object element : filters) {
            Pair it = (Pair) element;
            String key = (String) it.component1();
            String label = (String) it.component2();
            Button button = new Button(this);
            button.setText(label);
            button.setAllCaps(false);
            // The button whose key matches teamFilter is drawn at full opacity; the others are
            // dimmed to 0.55.
            button.setAlpha(Intrinsics.areEqual(this.teamFilter, key) ? 1.0f : 0.55f);
            button.setOnClickListener(new ActionClickListener(this, 2, key));
            // -2 is WRAP_CONTENT for both width and height; each button gets a 6 dp end margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.setMarginEnd(dpToPx(6));
            ActivityEditorBinding binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding2.filterBar.addView(button, layoutParams);
        }
    }

    /**
     * Redraws the clip list from scratch. Clips that fail the team filter are skipped, but
     * absoluteIndex still advances, so every row and listener keeps its position in the full clips
     * list. A set header is inserted whenever a row's set differs from the previous shown row. For
     * example, sets 1, 1, 2, 1 give headers before the first, third and fourth rows.
     */
    public final void rebuildTimeline() {
        ActivityEditorBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        LinearLayout timeline = (LinearLayout) binding.timeline;
        timeline.removeAllViews();
        LinearLayout activeRow = null;
        // Starting at MIN_VALUE guarantees that the first shown row always gets a header.
        int lastSet = Integer.MIN_VALUE;
        int absoluteIndex = 0;
        for (TimelineClip clip : this.clips) {
            int nextIndex = absoluteIndex + 1;
            // Guards against index overflow; it can only trip after Integer.MAX_VALUE clips.
            if (absoluteIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            ClipMeta meta = clip.meta;
            // A clip without meta has no team, so it is hidden under both the home and away
            // filters and shown only under "all".
            if (Intrinsics.areEqual(this.teamFilter, "home") && !Intrinsics.areEqual(meta != null ? meta.getTeam() : null, "home")) {
                absoluteIndex = nextIndex;
            } else if (Intrinsics.areEqual(this.teamFilter, "away") && !Intrinsics.areEqual(meta != null ? meta.getTeam() : null, "away")) {
                absoluteIndex = nextIndex;
            } else {
                int set = meta != null ? meta.getSet() : 0;
                if (set != lastSet) {
                    // A set number above zero is labelled through TextFormat.format. Zero, which
                    // is also used when meta is missing, gets the generic label.
                    String setLabel = set > 0 ? TextFormat.format(set, "SET ") : "CLIPS";
                    TextView separator = new TextView(this);
                    separator.setText(setLabel);
                    separator.setTextColor(-8408065);
                    separator.setTextSize(12.0f);
                    separator.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(4));
                    timeline.addView(separator);
                    lastSet = set;
                }
                final int originalIndex = absoluteIndex;
                final boolean isCurrent = originalIndex == this.currentIndex;
                final boolean isInStitch = this.selectedClips.containsKey(originalIndex);
                // containsKey and the null check together separate three states: not selected,
                // selected as a whole clip (null value) and selected with a range.
                final boolean hasRange = this.selectedClips.get(Integer.valueOf(originalIndex)) != null;
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(16);
                row.setPadding(dpToPx(16), dpToPx(8), dpToPx(12), dpToPx(8));
                // A selected clip's background wins over the current-clip background; 0 leaves the
                // row transparent.
                row.setBackgroundColor(isInStitch ? -14796246 : isCurrent ? -14273992 : 0);
                row.setOnClickListener(new ClipActionClickListener(originalIndex, 0, this));

                TextView timeView = new TextView(this);
                // Shows the clip's elapsed game time through formatTime, or an em dash when there
                // is no meta.
                timeView.setText(meta != null ? formatTime(meta.getElapsedMs()) : "\u2014");
                timeView.setTextColor(-4473925);
                timeView.setTextSize(13.0f);
                timeView.setWidth(dpToPx(56));

                String team = meta != null ? meta.getTeam() : null;
                int teamColor;
                if (Intrinsics.areEqual(team, "home")) {
                    teamColor = -1754833;
                } else {
                    teamColor = Intrinsics.areEqual(team, "away") ? -14717006 : -7829368;
                }
                TextView teamView = new TextView(this);
                // Home and away clips are labelled with the team names; anything else reads
                // "Clip".
                teamView.setText(Intrinsics.areEqual(team, "home") ? this.homeName : Intrinsics.areEqual(team, "away") ? this.awayName : "Clip");
                teamView.setTextColor(teamColor);
                teamView.setTextSize(15.0f);
                teamView.setTypeface(teamView.getTypeface(), 1);
                teamView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));

                TextView scoreView = new TextView(this);
                // Shows home and away scores joined by an en dash, for example "3–2", or nothing
                // when there is no meta.
                scoreView.setText(meta != null ? meta.getHomeScore() + "\u2013" + meta.getAwayScore() : "");
                scoreView.setTextColor(-1);
                scoreView.setTextSize(15.0f);

                boolean isMarked = meta != null && meta.getMarked();
                TextView starView = new TextView(this);
                starView.setText(isMarked ? "\u2605" : "\u2606");
                starView.setTextColor(isMarked ? -15797 : -7829368);
                starView.setTextSize(18.0f);
                starView.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
                starView.setOnClickListener(new ClipActionClickListener(originalIndex, 1, this));

                row.addView(timeView);
                row.addView(teamView);
                row.addView(scoreView);
                row.addView(starView);
                // The selection toggle exists only when arranging is allowed. It shows a plus when
                // not selected, scissors when selected with a range, and a check when the whole
                // clip is selected.
                if (this.getFeatureGate().getCanArrangeClips()) {
                    TextView stitchView = new TextView(this);
                    stitchView.setText(!isInStitch ? "\uff0b" : hasRange ? "\u2702" : "\u2713");
                    stitchView.setTextColor(isInStitch ? -11019894 : -4473925);
                    stitchView.setTextSize(20.0f);
                    stitchView.setPadding(dpToPx(10), dpToPx(4), dpToPx(6), dpToPx(4));
                    stitchView.setOnClickListener(new ClipActionClickListener(originalIndex, 2, this));
                    row.addView(stitchView);
                }
                // Remembers the current clip's row so it can be scrolled into view.
                if (originalIndex == this.currentIndex) {
                    activeRow = row;
                }
                timeline.addView(row);
                absoluteIndex = nextIndex;
            }
        }
        if (activeRow != null) {
            ActivityEditorBinding binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Posted so the scroll runs after the newly added rows have been laid out.
            binding2.timelineScroll.post(new ScrollToRunnable(this, 1, activeRow));
        }
    }

    /**
     * Indices outside clips are ignored. currentIndex is stored first because resetTrimRange reads
     * the clip at that index. Note that resetTrimRange runs before the new URI is given to the
     * player. The timeline is rebuilt at the end so the highlight moves to the new row.
     */
    public final void playClip(int index) {
        if (index < 0 || index >= this.clips.size()) {
            return;
        }
        this.currentIndex = index;

        if (this.trimming) {
            resetTrimRange();
        } else {
            // Outside trim mode, any old in and out points are dropped.
            this.inPoint = null;
            this.outPoint = null;
        }

        TimelineClip clip = this.clips.get(index);

        ActivityEditorBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.editorPlayer.setVideoURI(Uri.fromFile(clip.file));

        ClipMeta meta = clip.meta;

        ActivityEditorBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding2.scoreOverlay.setVisibility(View.VISIBLE);

        ActivityEditorBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // With meta the overlay reads like "Home 3 – 2 Away   ·   Set 1". Without it, index 1 of 5
        // clips reads "Clip 2 of 5".
        binding3.scoreOverlay.setText(meta != null ? this.homeName + " " + meta.getHomeScore() + " – " + meta.getAwayScore() + " " + this.awayName + "   ·   Set " + meta.getSet() : "Clip " + (this.currentIndex + 1) + " of " + this.clips.size());

        rebuildTimeline();
    }

    /**
     * In trim mode, and after the last clip, only the play label is refreshed. Otherwise the next
     * index is played; for example, index 3 of 5 moves to 4, while index 4 stays put.
     */
    public final void playNextClip() {
        if (this.trimming) {
            updatePlayPauseLabel();
        } else if (this.currentIndex + 1 < this.clips.size()) {
            playClip(this.currentIndex + 1);
        } else {
            updatePlayPauseLabel();
        }
    }

    public final void updatePlayPauseLabel() {
        ActivityEditorBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Button button = (Button) binding.playPauseButton;
        ActivityEditorBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The label follows the player state at the moment of the call, so callers must run it
        // after pausing or starting playback.
        button.setText(binding2.editorPlayer.isPlaying() ? "⏸" : "▶");
    }

    /**
     * Always makes the button visible. A disabled state only dims it to 0.55 and appends a lock
     * symbol to the label.
     */
    public static final void styleButton(Button button, boolean enabled, String label) {
        button.setVisibility(View.VISIBLE);
        button.setAlpha(enabled ? 1.0f : 0.55f);
        button.setText(enabled ? label : label + " 🔒");
    }

    /**
     * Leaves durationMs and the slider values as they are; the next resetTrimRange sets them
     * again.
     */
    public final void hideTrimPanel() {
        this.trimming = false;
        this.handler.removeCallbacks(this.progressRunnable);
        this.inPoint = null;
        this.outPoint = null;

        ActivityEditorBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.trimPanel.setVisibility(View.GONE);

        ActivityEditorBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding2.trimEntryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a trim slider value (0..1000) onto the clip duration, clamped to 0..durationMs.
     */
    public final long fractionToMs(float value) {
        long max = this.durationMs;
        // The math is done in float and then truncated. For example, value 250 with durationMs
        // 8000 gives 2000 ms.
        long ms = (long) (value / 1000.0f * max);
        // Only a negative durationMs reaches this exception. resetTrimRange never stores a
        // negative value.
        if (0L > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum 0.");
        }
        if (ms < 0L) {
            return 0L;
        }
        if (ms > max) {
            return max;
        }
        return ms;
    }

    /**
     * Takes the current clip's length from durationCache when it is above zero, otherwise from the
     * player's getDuration when that is positive, otherwise 0. It then sets the slider to the full
     * 0..1000 span, sets the in point to 0 and the out point to the length, puts the playhead at 0
     * and refreshes the readout. For example, a cached 12000 ms gives IN 0:00 and OUT 0:12.
     */
    public final void resetTrimRange() {
        Long zero = 0L;
        // Returns null when currentIndex is -1 or out of range, which leaves the length at 0.
        TimelineClip timelineClip = (TimelineClip) CollectionsKt.getOrNull(this.clips, this.currentIndex);
        String name = timelineClip != null ? timelineClip.file.getName() : null;

        Long dur = name != null ? this.durationCache.get(name) : null;
        long d = dur != null ? dur.longValue() : zero.longValue();
        long realMs = 0L;
        if (d > 0) {
            realMs = d;
        } else {
            ActivityEditorBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            int videoDuration = binding.editorPlayer.getDuration();
            if (videoDuration > 0) {
                realMs = videoDuration;
            }
        }
        this.durationMs = realMs;

        // The flag is raised before setValues and lowered right after, so it is set during any
        // listener call made from inside setValues.
        this.updatingRange = true;
        ActivityEditorBinding binding2 = this.binding;
        if (binding2 != null) {
            binding2.trimRange.setValues(CollectionsKt.listOf(new Float[]{Float.valueOf(0.0f), Float.valueOf(1000.0f)}));
            this.updatingRange = false;
            this.inPoint = zero;
            this.outPoint = Long.valueOf(this.durationMs);

            ActivityEditorBinding binding3 = this.binding;
            if (binding3 != null) {
                binding3.trimPlayhead.setProgress(0);
                updateTrimReadout();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    /**
     * Updates the badge count and the summary line. A ranged entry adds end minus start, clamped
     * at zero. A whole-clip entry adds its cached length, or 0 if unknown. For example, {2: (1000,
     * 4000), 5: null} with clip 5 cached at 10000 gives 13000, shown as "2 clips · 0:13". Every
     * key must be a valid index into clips, or the lookup throws.
     */
    public final void updateQueueSummary() {
        int count = this.selectedClips.size();

        ActivityEditorBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.highlightBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        ActivityEditorBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding2.highlightBadge.setText(String.valueOf(count));

        if (count == 0) {
            ActivityEditorBinding binding3 = this.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding3.queueSummary.setVisibility(View.GONE);
            return;
        }

        long total = 0;
        for (Map.Entry<Integer, Pair<Long, Long>> entry : this.selectedClips.entrySet()) {
            Integer idx = entry.getKey();
            Pair<Long, Long> range = entry.getValue();
            if (range != null) {
                long diff = range.getSecond().longValue() - range.getFirst().longValue();
                total += diff < 0 ? 0 : diff;
            } else {
                List<TimelineClip> list = this.clips;
                String clipName = list.get(idx).file.getName();
                Long dur = this.durationCache.get(clipName);
                total += dur != null ? dur.longValue() : 0;
            }
        }

        // 180000 ms is three minutes. The check is strict, so a total of exactly three minutes is
        // not flagged.
        boolean overLimit = total > 180000;

        ActivityEditorBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding4.queueSummary.setVisibility(View.VISIBLE);

        ActivityEditorBinding binding5 = this.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding5.queueSummary.setTextColor(overLimit ? -15797 : -7352065);

        String clipWord = count == 1 ? "clip" : "clips";
        String timeStr = formatTime(total);
        String warning = overLimit ? "  ⚠ over 3 min" : "";

        ActivityEditorBinding binding6 = this.binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding6.queueSummary.setText(count + " " + clipWord + " · " + timeStr + warning);
    }

    /**
     * The length is shown only when out is after in; equal points or a missing point show a dash.
     * For example, in 2000 and out 5000 give "IN 0:02   ·   OUT 0:05   ·   0:03".
     */
    public final void updateTrimReadout() {
        Long inMs = this.inPoint;
        String inStr = inMs != null ? formatTime(inMs.longValue()) : "—";
        Long outMs = this.outPoint;
        String outStr = outMs != null ? formatTime(outMs.longValue()) : "—";
        String durStr = "—";
        Long startMs = this.inPoint;
        if (startMs != null) {
            Long endMs = this.outPoint;
            if (endMs != null && endMs.longValue() > startMs.longValue()) {
                durStr = formatTime(endMs.longValue() - startMs.longValue());
            }
        }

        ActivityEditorBinding binding = this.binding;
        if (binding != null) {
            binding.trimReadout.setText("IN " + inStr + "   ·   OUT " + outStr + "   ·   " + durStr);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    /**
     * Minutes are not wrapped into hours, and seconds are truncated. For example, 125999 gives
     * "2:05" and 3723000 gives "62:03". The default locale is used for the digits.
     */
    public static final String formatTime(long ms) {
        return String.format("%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf((ms / 1000) / 60), Long.valueOf((ms / 1000) % 60)}, 2));
    }
}
