package app.scoreboard.handlers

import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the bookmark list: reads the bookmarks and the last frame of each off the main thread,
 * then shows them (BookmarkLoadCoroutine 2). Launched as a coroutine block (scope, continuation).
 */
class OpenBookmarksCoroutine(
    private val activity: ScoreboardActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        this::run.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun run() {
        val bookmarks = activity.bookmarkManager.listBookmarks()
        val frames = LinkedHashMap<String, android.graphics.Bitmap?>()
        for (bookmark in bookmarks) frames[bookmark.dir.name] = ScoreboardActivity.extractLastFrame(activity, bookmark.clips)
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, BookmarkLoadCoroutine(activity, bookmarks, frames, null, 2)
            as suspend CoroutineScope.() -> Any?)
    }
}
