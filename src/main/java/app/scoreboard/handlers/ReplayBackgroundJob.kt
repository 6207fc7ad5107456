package app.scoreboard.handlers

import android.os.SystemClock
import android.util.Log
import app.recording.Bookmark
import app.recording.RecordingState
import app.recording.ReplayBufferManager
import app.tasks2.ReplayTaskCoroutine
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
    /**
     * Receiver and argument are cast per kind; a mismatched kind throws ClassCastException, and a
     * null receiver throws NullPointerException.
     */
    suspend fun run() {
        when (kind) {
            0 -> run {
                val ad = argument as HouseAd
                val activity = receiver!! as ScoreboardActivity
                val bitmap = ScoreboardActivity.loadBitmap(activity, ad.url)
                withContext(Dispatchers.Main, ReplayTaskCoroutine(bitmap, activity, ad, 1))
            }
            1 -> run {
                val activity = receiver!! as ScoreboardActivity
                val removed = argument!! as Bookmark
                val dir = removed.dir
                // The directory is removed before listBookmarks runs, so the reload reflects the
                // disk after deletion.
                dir.deleteRecursively()
                Log.i("BookmarkManager", "Bookmark removed: " + dir.name)
                val markers = activity.scoreTracker.listBookmarks()
                // Frames are keyed by directory name; if two bookmarks share a name, associate
                // keeps only the last frame.
                val frames = markers.associate { bm ->
                    bm.dir.name to ScoreboardActivity.extractLastFrame(activity, bm.clips)
                }
                withContext(Dispatchers.Main, BookmarkLoadCoroutine(activity, markers, frames, 1))
            }
            2 -> run {
                val packet = argument as io.ktor.utils.io.x_2
                val send = receiver!! as i7.g0_2
                val job = send.f
                // Send a close-notify alert, then complete the session job.
                try {
                    // The finally completes the job with Unit even when building or writing the
                    // alert throws, so nothing waiting on the job is left hanging.
                    val alert = i7.o0(i7.q0_2.Alert, y8.a_2().apply {
                        A(i7.q_2.WARNING.code.toByte()); A(i7.s_2.CloseNotify.code.toByte())
                    })
                    val encoded = if (send.l) (send.j.a() as j7.g_2).a(alert) else alert
                    Utils.writeRecord(packet, encoded); packet.d()
                } finally { (job as p8.x0_2).K(Unit) }
            }
            else -> run {
                val ring = argument as ReplayBufferManager
                val scope = receiver!! as CoroutineScope
                // Poll for time-based rotation while the buffer runs.
                while (scope.isActive && ring.state != RecordingState.STOPPED) {
                    // The delay comes first, so a stop is noticed up to 2s late; cancellation
                    // during the delay ends the loop by exception.
                    delay(2000L)
                    // 90s max-duration guard.
                    if (ring.state == RecordingState.RECORDING) {
                        val elapsed = SystemClock.elapsedRealtime() - ring.recordStartMs
                        // Example: recording started at 10,000 ms and checked at 100,002 ms gives
                        // 90,002 > 90,000, so it rotates; with 2s polling a clip can run to about
                        // 92s.
                        if (elapsed > 90_000L) {
                            Log.i("ReplayBufferManager", "Clip exceeded 90s (idle/timeout) — rotating")
                            ring.stopRecording(false)
                            ring.startRecording()
                        }
                    }
                }
            }
        }
    }

}
