package app.scoreboard.handlers

import app.util.AppUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Go-live step for plans that wipe unsaved clips on a new stream ([gamesDir] is replay_buffer).
 * Mode 1 counts the unsaved clips: none starts the stream, otherwise a dialog offers to wipe them
 * (DialogClickListener2 mode 2), to review the games first, or to cancel. Mode 2 wipes them, then
 * starts the stream. Launched as a coroutine block (scope, continuation).
 */
class ExportVideoCoroutine(
    private val activity: ScoreboardActivity,
    private val gamesDir: File,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val mode: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        this::run.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun run() {
        if (mode == 2) {
            val deleted = withContext(Dispatchers.IO) { runCatching { AppUtils.countDeletedClips(gamesDir) }.getOrDefault(0) }
            activity.showMessage("Removed $deleted unsaved clip(s)")
            ScoreboardActivity.startStreaming(activity)
            return
        }
        val unsaved = withContext(Dispatchers.IO) { runCatching { AppUtils.countUnmarkedClips(gamesDir) }.getOrDefault(0) }
        if (unsaved == 0) {
            ScoreboardActivity.startStreaming(activity)
            return
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle("Unsaved clips will be removed")
            .setMessage("Your plan clears unsaved clips when a new stream starts. $unsaved clip(s) not kept (★) will be deleted.")
            .setPositiveButton("Delete and go live", DialogClickListener2(activity, 2, gamesDir))
            .setNeutralButton("Review games", ScoreboardDialogListener(activity, 1))
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            .setOnCancelListener(ScoreboardCancelListener(activity))
            .show()
    }
}
