/*
 * Merges recorded clips into one new MP4 in the cache folder replay_play and gives the result to a
 * coroutine on the main thread. Kinds 0 and 1 take a single File, turn it into its clips and
 * report through FileLoadCoroutine together with that file. Every other kind takes a ready list of
 * clips and reports through ReplayTaskCoroutine. Each run first empties replay_play, so files from
 * earlier runs are removed before the new one is written.
 */
package app.scoreboard.handlers

import app.replay.ReplayTaskCoroutine
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.Utils
import java.io.File

internal class ReplayExportJob(
    private val activity: ScoreboardActivity,
    private val payload: Any,
    private val option: Int,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            0, 1 -> run {
                val file = payload as File
                val playDir = File(activity.cacheDir, "replay_play")
                playDir.mkdirs()
                // Clear files left from the previous playback.
                val oldFiles = playDir.listFiles()
                if (oldFiles != null) {
                    for (old in oldFiles) {
                        old.delete()
                    }
                }
                // The current millisecond timestamp gives each output its own name, even across
                // runs.
                val clip = File(playDir, "replay_" + System.currentTimeMillis() + ".mp4")
                val source = Utils.clipsOf(file)
                // option is passed to mergeClips unchanged.
                val edited = Utils.mergeClips(activity, source, option, clip)
                withContext(Dispatchers.Main) { FileLoadCoroutine(edited, activity, file, null, kind).invokeSuspend(Unit) }
            }
            else -> {
                // This is an unchecked cast: only the List itself is checked at runtime, not the
                // type of its elements.
                val ring = payload as List<File>
                run {
                    val playDir = File(activity.cacheDir, "replay_play")
                    playDir.mkdirs()
                    // Clear files left from the previous playback.
                    val oldFiles = playDir.listFiles()
                    if (oldFiles != null) {
                        for (old in oldFiles) {
                            old.delete()
                        }
                    }
                    val edited = Utils.mergeClips(
                        activity, ring, option, File(playDir, "replay_" + System.currentTimeMillis() + ".mp4"),
                    )
                    // The follow-up always uses kind 3, whatever kind this job was given.
                    withContext(Dispatchers.Main) { ReplayTaskCoroutine(edited, activity, ring, null, 3).invokeSuspend(Unit) }
                }
            }
        }
    }

}
