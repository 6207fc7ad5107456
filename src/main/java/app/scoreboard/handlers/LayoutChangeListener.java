/*
 * Reacts to view layout changes in one of two modes selected by id. With id 0 the target is a
 * ScoreboardActivity: each callback, even one whose bounds did not change, logs, re-attaches the
 * overlay with false and schedules the debounce. Any other id treats the target as a
 * CarouselLayoutManager and requests a relayout only when at least one edge moved.
 */
package app.scoreboard.handlers;

import android.util.Log;
import android.view.View;

import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int id;
    public final Object target;

    public LayoutChangeListener(int id, Object obj) {
        this.id = id;
        this.target = obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.id) {
            case 0:
                ScoreboardActivity scoreboardActivity = (ScoreboardActivity) this.target;
                Log.d("ScoreboardActivity", "OpenGlView layout changed, regenerating overlay bitmap");
                scoreboardActivity.attachOverlay(false);
                scoreboardActivity.scheduleDebounce();
                return;
            default:
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // The relayout is posted to the view's queue rather than called directly, so
                    // it runs after the current layout pass instead of inside it.
                    view.post(((CarouselLayoutManager) this.target)::requestLayout);
                }
                return;
        }
    }
}
