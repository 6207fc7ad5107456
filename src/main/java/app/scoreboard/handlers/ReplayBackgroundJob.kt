/*
 * Runs one of three background tasks chosen by kind, and receiver and argument are cast to what
 * that kind needs. Kind 0 loads the bitmap for a house ad. Kind 1 deletes the folder of a bookmark
 * and rebuilds the bookmark list with the last frame of each one. Any other kind polls a replay
 * buffer. Kinds 0 and 1 give their results to a coroutine on the main dispatcher. The polling kind
 * returns only once its scope is cancelled or the buffer reports STOPPED.
 */
package app.scoreboard.handlers

import android.os.SystemClock
import android.util.Log
import app.recording.Bookmark
import app.recording.RecordingState
import app.recording.ReplayBufferManager
import app.replay.ReplayTaskCoroutine
import com.lorrinia.scoreboard3.data.platform.HouseAd
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import util.Utils

internal class ReplayBackgroundJob(
    private val receiver: Any?,
    private val argument: Any?,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            0 -> run {
                // These casts throw if kind 0 is paired with anything but a HouseAd argument and a
                // ScoreboardActivity receiver.
                val ad = argument as HouseAd
                val activity = receiver!! as ScoreboardActivity
                val bitmap = ScoreboardActivity.loadBitmap(activity, ad.url)
                withContext(Dispatchers.Main) { ReplayTaskCoroutine(bitmap, activity, ad, null, 1).invokeSuspend(Unit) }
            }
            1 -> run {
                val activity = receiver!! as ScoreboardActivity
                val removed = argument!! as Bookmark
                val dir = removed.dir
                dir.deleteRecursively()
                Log.i("BookmarkManager", "Bookmark removed: " + dir.name)
                // The list is read after deleteRecursively has run, so it is taken once the folder
                // is gone.
                val markers = activity.bookmarkManager.listBookmarks()
                // Entries are keyed by folder name, so a repeated name keeps only its last frame.
                // Their order follows the list, and that order is kept in the LinkedHashMap copy.
                val frames = markers.associate { bm ->
                    bm.dir.name to ScoreboardActivity.extractLastFrame(activity, bm.clips)
                }
                withContext(Dispatchers.Main) { BookmarkLoadCoroutine(activity, markers, LinkedHashMap(frames), null, 1).invokeSuspend(Unit) }
            }
            else -> run {
                val ring = argument as ReplayBufferManager
                val scope = receiver!! as CoroutineScope
                // Poll for time-based rotation while the buffer runs.
                while (scope.isActive && ring.state != RecordingState.STOPPED) {
                    // The check runs every 2s, so a clip can run a little past the limit. For
                    // example, a check at 89s passes, and the next at 91s triggers the rotation.
                    delay(2000L)
                    // 90s max-duration guard.
                    if (ring.state == RecordingState.RECORDING) {
                        // elapsedRealtime counts time since boot and does not move when the wall
                        // clock is changed.
                        val elapsed = SystemClock.elapsedRealtime() - ring.recordStartMs
                        if (elapsed > 90_000L) {
                            Log.i("ReplayBufferManager", "Clip exceeded 90s (idle/timeout) — rotating")
                            // Stopping and then starting again begins a new clip, which resets
                            // recordStartMs for the next check.
                            ring.stopRecording(false)
                            ring.startRecording()
                        }
                    }
                }
            }
        }
    }

}
