package app.media;

import android.view.View;

import com.lorrinia.scoreboard3.editor.EditorActivity;

/**
 * Posted after the timeline is rebuilt (kind 1), so the current row is laid out before the
 * timeline scrolls it into view.
 */
public final class ScrollToRunnable implements Runnable {
    public final EditorActivity activity;
    public final int kind;
    public final View row;

    public ScrollToRunnable(EditorActivity activity, int kind, View row) {
        this.activity = activity;
        this.kind = kind;
        this.row = row;
    }

    @Override
    public final void run() {
        this.activity.binding.timelineScroll.smoothScrollTo(0, this.row.getTop());
    }
}
