/*
 * Runs as a coroutine body that hands a list of replay items and a bookmark map to the activity's
 * replay list. Each call to invoke builds a fresh copy through create and runs its body at once.
 * The body has no suspension point, so it finishes in one pass and returns Unit. Variants 0 and 1
 * do the same thing, while variant 2 also re-enables the mute-mic button and swaps the visible
 * views before showing the list.
 */
package app.scoreboard.handlers;

import app.ui.binding.StreamScreenBinding;
import app.util.AppUtils;
import com.lorrinia.scoreboard3.ui.ScoreboardActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import java.util.LinkedHashMap;
import java.util.List;

// Shows the replay list; variant 2 also switches the screen into replay mode,
// or tells the user that nothing has been bookmarked yet.
public final class BookmarkLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses the branch in create, invoke and invokeSuspend. Any value other than 0 or 1 takes
     * the variant 2 branch.
     */
    public final int variant;
    public final LinkedHashMap bookmarks;
    public final ScoreboardActivity activity;
    /**
     * Held as Object and cast to List at each use, so a value that is not a List fails with
     * ClassCastException when the body runs.
     */
    public final Object items;

    public BookmarkLoadCoroutine(ScoreboardActivity scoreboardActivity, List list, LinkedHashMap linkedHashMap, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.activity = scoreboardActivity;
        this.items = list;
        this.bookmarks = linkedHashMap;
    }

    /**
     * Copies the activity, items and bookmarks into a new instance with the same variant, bound to
     * the given continuation. The scope argument is not kept.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new BookmarkLoadCoroutine(this.activity, (List) this.items, this.bookmarks, continuation, 0);
            case 1:
                return new BookmarkLoadCoroutine(this.activity, (List) this.items, this.bookmarks, continuation, 1);
            default:
                return new BookmarkLoadCoroutine(this.activity, (List) this.items, this.bookmarks, continuation, 2);
        }
    }

    /**
     * Runs the new copy's body directly with Unit as its resume value. The result is whatever that
     * body returns, which is Unit here.
     */
    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.variant) {
            case 0:
                return ((BookmarkLoadCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((BookmarkLoadCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((BookmarkLoadCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                AppUtils.throwOnFailure(obj);
                this.activity.showReplayList((List) this.items, this.bookmarks);
                return Unit.INSTANCE;
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                AppUtils.throwOnFailure(obj);
                this.activity.showReplayList((List) this.items, this.bookmarks);
                return Unit.INSTANCE;
            default:
                Object unit = Unit.INSTANCE;
                Object bookmarkList = this.items;
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                AppUtils.throwOnFailure(obj);
                ScoreboardActivity scoreboardActivity = this.activity;
                StreamScreenBinding streamScreenBinding = scoreboardActivity.binding;
                StreamScreenBinding streamScreenBinding2 = null;
                // throwUninitializedPropertyAccessException throws, so the null assignment after
                // it is never reached. The view access below only runs when the layout is bound.
                if (streamScreenBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    streamScreenBinding = null;
                }
                // The mute-mic button is enabled on both outcomes, before the list is checked.
                streamScreenBinding.muteMicButton.setEnabled(true);
                // A non-empty list switches the screen to replay mode in this order: the list is
                // shown, the log scroll is made visible (0), the video view is hidden (8), the
                // replay manager's suspendForReplay is called, and the frame container is made
                // visible.
                if (!((List) bookmarkList).isEmpty()) {
                    scoreboardActivity.showReplayList((List) bookmarkList, this.bookmarks);
                    StreamScreenBinding streamScreenBinding3 = scoreboardActivity.binding;
                    if (streamScreenBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        streamScreenBinding3 = null;
                    }
                    streamScreenBinding3.logScroll.setVisibility(0);
                    StreamScreenBinding streamScreenBinding4 = scoreboardActivity.binding;
                    if (streamScreenBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        streamScreenBinding4 = null;
                    }
                    streamScreenBinding4.videoView.setVisibility(8);
                    scoreboardActivity.getReplayManager().suspendForReplay();
                    StreamScreenBinding streamScreenBinding5 = scoreboardActivity.binding;
                    if (streamScreenBinding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    } else {
                        streamScreenBinding2 = streamScreenBinding5;
                    }
                    streamScreenBinding2.frameContainer.setVisibility(0);
                } else {
                    // With an empty list the only change besides the button above is this message.
                    scoreboardActivity.showMessage("No bookmarks yet — tap the bookmark button to keep a play");
                }
                return unit;
        }
    }
}
