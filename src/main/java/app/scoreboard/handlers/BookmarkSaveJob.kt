/*
 * Saves the clips of a file as a bookmark in the background, then gives the new entry and a keep
 * decision to ReplayActionCoroutine on the main dispatcher.
 */
package app.scoreboard.handlers

import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.Utils
import java.io.File

internal class BookmarkSaveJob(
    private val activity: ScoreboardActivity,
    private val spec: MarkTarget,
    private val file: File,
    private val kind: Int,
) {
    suspend fun run() {
        // Whatever kind holds, the single else branch runs, and kind is only passed on.
        when (kind) {
            else -> run {
                // The keep decision is made before the bookmark is saved.
                val keep = ScoreboardActivity.shouldKeepClip(activity, spec)
                val entry = activity.bookmarkManager.saveBookmark(Utils.clipsOf(file))
                withContext(Dispatchers.Main) { ReplayActionCoroutine(activity, entry, keep, null, kind).invokeSuspend(Unit) }
            }
        }
    }

}
