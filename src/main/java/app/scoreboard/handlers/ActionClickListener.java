/*
 * Routes one click to one of three actions, chosen by the kind fixed at construction; what the two
 * untyped arguments hold depends on that kind. For kinds 0 and 1 they are a shared mutable integer
 * holder and the label that shows it. A minus button and a plus button built with the same pair
 * therefore step the same pending value through ManagedEventActivity.stepBitrate. Every other kind
 * takes an editor activity and a filter key.
 */
package app.scoreboard.handlers;

import android.view.View;
import android.widget.TextView;

import com.lorrinia.scoreboard3.editor.EditorActivity;
import com.lorrinia.scoreboard3.ui.ManagedEventActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Shared click handler: kind 0 steps the pending bitrate down, kind 1 steps it up,
 * any other kind applies the editor's team filter for the given key.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Both arguments are cast only when a click arrives, so a pair that does not match the kind
     * fails with ClassCastException then, not at construction.
     */
    public final Object arg0;
    public final Object arg1;

    public ActionClickListener(Object a0, int kind, Object a1) {
        this.kind = kind; this.arg0 = a0; this.arg1 = a1;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                Ref.IntRef pending = (Ref.IntRef) arg0;
                TextView bitrateText = (TextView) arg1;
                Intrinsics.checkNotNullParameter(pending, "$pending");
                Intrinsics.checkNotNullParameter(bitrateText, "$bitrateText");
                ManagedEventActivity.stepBitrate(pending, bitrateText, -1);
                break;
            }
            case 1: {
                Ref.IntRef pending = (Ref.IntRef) arg0;
                TextView bitrateText = (TextView) arg1;
                Intrinsics.checkNotNullParameter(pending, "$pending");
                Intrinsics.checkNotNullParameter(bitrateText, "$bitrateText");
                ManagedEventActivity.stepBitrate(pending, bitrateText, 1);
                break;
            }
            default: {
                EditorActivity activity = (EditorActivity) arg0;
                String key = (String) arg1;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(key, "$key");
                // The key is stored before the filter bar and timeline are rebuilt, so both
                // rebuild calls run after it has changed.
                activity.teamFilter = key;
                activity.buildFilterBar();
                activity.rebuildTimeline();
                break;
            }
        }
    }
}
