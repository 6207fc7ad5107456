package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.slider.RangeSlider;

/**
 * Views of layout/activity_editor. EditorActivity.onCreate finds each view by id and fills the
 * fields; the stitchButton view is kept as highlightBarButton. The handlers read some views under
 * a second name: videoView (editorPlayer), trimButton (trimEntryButton), rangeSlider (trimRange)
 * and timeText (trimTimeText).
 */
public final class ActivityEditorBinding {
    public VideoView editorPlayer;
    public TextView emptyState;
    public Button exportButton;
    public ProgressBar exportProgress;
    public LinearLayout filterBar;
    public TextView highlightBadge;
    public Button nextButton;
    public Button playPauseButton;
    public Button prevButton;
    public TextView queueSummary;
    public TextView scoreOverlay;
    public Button highlightBarButton;
    public LinearLayout timeline;
    public ScrollView timelineScroll;
    public Button trimAddButton;
    public Button trimCancelButton;
    public Button trimEntryButton;
    public Button trimExportButton;
    public LinearLayout trimPanel;
    public SeekBar trimPlayhead;
    public RangeSlider trimRange;
    public TextView trimReadout;
    public TextView trimTimeText;

    public VideoView videoView;
    public Button trimButton;
    public RangeSlider rangeSlider;
    public TextView timeText;
}
