/*
 * Removes an overlay FrameLayout from its parent, in two steps when mode is 1. First the view
 * fades to transparent over 400 milliseconds, and a second OverlayRemover with mode 2 is set as
 * the animation's end action to detach the view. Any mode other than 1 detaches the view at once.
 */
package app.scoreboard.handlers;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.lorrinia.scoreboard3.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OverlayRemover implements Runnable {
    public final int mode;
    public final FrameLayout overlay;

    public OverlayRemover(FrameLayout frameLayout, int i) {
        this.mode = i;
        this.overlay = frameLayout;
    }

    public final void run() {
        switch (mode) {
            case 1:
                // Fade out first, then remove the overlay once the animation ends.
                overlay.animate().alpha(0.0F).setDuration(400L).withEndAction(new OverlayRemover(overlay, 2)).start();
                return;
            default:
                Intrinsics.checkNotNullParameter(overlay, "$overlay");
                ViewParent parent = overlay.getParent();
                // A view with no parent, or with a parent that is not a ViewGroup, is left alone,
                // so a second removal does nothing.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(overlay);
                }
                return;
        }
    }
}
