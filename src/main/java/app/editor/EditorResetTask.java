/*
 * Runs one follow-up step on the editor, chosen by mode. Mode 0 hides the trim panel, and mode 1
 * creates a new VideoExporter for the activity and returns it instead of Unit. Any other mode
 * empties the highlight queue, then redraws the queue summary and the timeline.
 */
package app.editor;

import com.lorrinia.scoreboard3.editor.EditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EditorResetTask extends Lambda implements Function0 {
    public final int mode;
    public final EditorActivity activity;

    public EditorResetTask(EditorActivity activity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        EditorActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.hideTrimPanel();
                return unit;
            case 1:
                return new VideoExporter(activity);
            default:
                activity.selectedClips.clear();
                activity.updateQueueSummary();
                activity.rebuildTimeline();
                return unit;
        }
    }
}
