/*
 * Runs on the ScoreboardActivity once a replay action has finished, re-enabling that action's
 * button or buttons and showing a status line. kind chooses bookmark, keep or highlight wording. A
 * null bookmark marks a failure, and a false celebrate adds a note that the keep slots are full.
 * create copies the fields into a fresh instance and invoke runs its body straight through. No
 * branch suspends, so invoke returns Unit directly.
 */
package app.scoreboard.handlers;

import com.lorrinia.playcam.R;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;

import app.recording.Bookmark;
import app.ui.binding.StreamScreenBinding;
import app.util.AppUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/** Re-enables the replay buttons and reports the result of a bookmark (0), keep (1) or highlight save (other). */
public final class ReplayActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 means bookmark, 1 means keep, and anything else means highlight; create turns any other
     * value into 2.
     */
    public final int kind;
    public final ScoreboardActivity sa;
    /**
     * Null means the action produced nothing, and it selects the failure message.
     */
    public final Bookmark bookmark;
    /**
     * False appends the keep-slots-full hint to a success message; failure messages ignore it.
     */
    public final boolean celebrate;

    public ReplayActionCoroutine(ScoreboardActivity act, Bookmark bm, boolean celebrate, Continuation completion, int kind) {
        // Arity 2 matches Function2, whose arguments are the scope and the completion.
        super(2, completion);
        this.kind = kind;
        this.sa = act;
        this.bookmark = bm;
        this.celebrate = celebrate;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0: {
                boolean celebrate = this.celebrate;
                return new ReplayActionCoroutine(this.sa, this.bookmark, celebrate, completion, 0);
            }
            case 1: {
                boolean celebrate = this.celebrate;
                return new ReplayActionCoroutine(this.sa, this.bookmark, celebrate, completion, 1);
            }
            default: {
                boolean celebrate = this.celebrate;
                return new ReplayActionCoroutine(this.sa, this.bookmark, celebrate, completion, 2);
            }
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.kind) {
            case 0: {
                ReplayActionCoroutine coroutine = (ReplayActionCoroutine) create((CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                ReplayActionCoroutine coroutine = (ReplayActionCoroutine) create((CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                ReplayActionCoroutine coroutine = (ReplayActionCoroutine) create((CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // The incoming result goes through AppUtils.throwOnFailure before any UI is
                // touched.
                AppUtils.throwOnFailure(result);
                ScoreboardActivity activity = this.sa;
                StreamScreenBinding binding = activity.binding;
                // binding is a late-initialized property; while it is still null this throws
                // instead of updating the screen.
                if (binding != null) {
                    binding.volumeButton.setEnabled(true);
                    Bookmark bookmark = this.bookmark;
                    if (bookmark != null) {
                        StringBuilder sb = new StringBuilder();
                        // The count is the size of the replay list when the message is built.
                        // Example: with 3 replays, local saving off and celebrate true, the
                        // message is Bookmarked (3) — Free keeps your last 5 plays.
                        boolean saveLocally = activity.getFeatureGate().getSaveReplaysLocally();
                        if (saveLocally) {
                            sb.append("Bookmarked (" + activity.getReplayManager().getReplays().size() + ")");
                        } else {
                            sb.append("Bookmarked (" + activity.getReplayManager().getReplays().size() + ") — Free keeps your last 5 plays");
                        }
                        if (!this.celebrate) {
                            sb.append(" · keep slots full — free one in the editor");
                        }
                        activity.showMessage(sb.toString());
                    } else {
                        activity.showMessage("Bookmark failed");
                    }
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            case 1: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                AppUtils.throwOnFailure(result);
                ScoreboardActivity activity = this.sa;
                StreamScreenBinding binding = activity.binding;
                if (binding != null) {
                    // The keep branch re-enables rightLabelView rather than volumeButton.
                    binding.rightLabelView.setEnabled(true);
                    Bookmark bookmark = this.bookmark;
                    if (bookmark != null) {
                        StringBuilder sb = new StringBuilder();
                        boolean saveLocally = activity.getFeatureGate().getSaveReplaysLocally();
                        if (saveLocally) {
                            sb.append("Kept (" + activity.getReplayManager().getReplays().size() + ")");
                        } else {
                            sb.append("Kept (" + activity.getReplayManager().getReplays().size() + ") — Free keeps your last 5 plays");
                        }
                        if (!this.celebrate) {
                            sb.append(" · keep slots full — free one in the editor");
                        }
                        activity.showMessage(sb.toString());
                        // The selection is cleared only on success; a failed keep leaves it in
                        // place.
                        activity.getReplayViewModel().select(null);
                    } else {
                        activity.showMessage("Keep failed");
                    }
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                AppUtils.throwOnFailure(result);
                ScoreboardActivity activity = this.sa;
                StreamScreenBinding binding = activity.binding;
                if (binding != null) {
                    // The highlight branch re-enables two buttons, reading binding again with its
                    // own null check before the second.
                    binding.retryButton.setEnabled(true);
                    StreamScreenBinding binding2 = activity.binding;
                    if (binding2 != null) {
                        binding2.muteMicButton.setEnabled(true);
                        Bookmark bookmark = this.bookmark;
                        if (bookmark != null) {
                            StringBuilder sb = new StringBuilder();
                            // The highlight message comes from string resources and has no replay
                            // count and no free-tier note.
                            sb.append(activity.getString(R.string.highlight_saved));
                            if (!this.celebrate) {
                                sb.append(" · keep slots full — free one in the editor");
                            }
                            activity.showMessage(sb.toString());
                        } else {
                            String string = activity.getString(R.string.highlight_save_failed);
                            // This is Kotlin's check on a platform-typed value; it fails if
                            // getString returned null.
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            activity.showMessage(string);
                        }
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }
}
