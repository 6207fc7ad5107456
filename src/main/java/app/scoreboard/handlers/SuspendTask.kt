/*
 * Runs one of several background jobs chosen by kind, casting owner, saved and input to the types
 * that kind needs. Kind 0 refetches a ScoreboardActivity's event assignment and applies teams and
 * overlay only when it changed and no stream is active. Kind 1 loads a house ad image and shows it
 * as a lower third on the main thread. Kind 3 fills an EditorActivity's cache for each queued
 * file, then refreshes the queue summary on the main thread. Any other kind does nothing.
 */
package app.scoreboard.handlers

import android.media.MediaMetadataRetriever
import android.util.Log
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.data.platform.HouseAd
import com.lorrinia.scoreboard3.data.platform.LowerThirdTrigger
import com.lorrinia.scoreboard3.editor.EditorActivity
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

internal class SuspendTask(
    private val kind: Int,
    private val owner: Any,
    private val saved: Any? = null,
    private val input: Any? = null
) {
    suspend fun invokeSuspend() {
        when (kind) {
            0 -> {
                val ref: ScoreboardActivity = this.owner as ScoreboardActivity
                val reason: String = this.input as String
                // prior is read before the fetch, so comparing updatedAt shows whether the fetch
                // brought a different assignment; with nothing stored, prior is null and a fetched
                // non-null updatedAt counts as changed.
                val prior = EventAssignmentStore.INSTANCE.current?.updatedAt
                val next = ScoreboardActivity.fetchAssignment(ref)
                // While a stream is active, teams and overlay stay untouched even when the
                // assignment changed.
                if (next != null && next.updatedAt != prior && !ref.isStreamActive()) {
                    Log.i("ScoreboardActivity", "Assignment applied (reason=$reason, court=${next.camera?.label})")
                    ScoreboardActivity.applyTeams(ref, next.teams)
                    next.overlay?.let { ref.setHidden(it.scoreboardHidden) }
                }
                // Capture settings are seeded from every non-null fetch, whether or not it
                // changed, and even during a stream.
                if (next != null) {
                    ScoreboardActivity.seedCaptureSettings(ref, next)
                }
            }
            1 -> {
                val ref: ScoreboardActivity = this.owner as ScoreboardActivity
                val ad: HouseAd = this.saved as HouseAd
                val trigger: LowerThirdTrigger = this.input as LowerThirdTrigger
                val bmp = ScoreboardActivity.loadScaledBitmap(ref, ad.url)
                // A null bitmap shows nothing; showLowerThird is switched to the main thread.
                if (bmp != null) {
                    withContext(Dispatchers.Main) {
                        ref.showLowerThird(ad, bmp, trigger)
                    }
                }
            }
            3 -> {
                val ref: EditorActivity = this.owner as EditorActivity
                val files = (this.input) as List<File>
                val durations = ref.durationCache
                for (f in files) {
                    // Files are keyed by name only, so two files with the same name share one
                    // cache entry and the second is skipped.
                    if (!durations.containsKey(f.name)) {
                        // Any failure, including unreadable files or missing or non-numeric
                        // metadata, stores 0L, so that file is not retried on later calls.
                        durations[f.name] = runCatching {
                            MediaMetadataRetriever().run {
                                try {
                                    setDataSource(f.absolutePath)
                                    extractMetadata(9)?.toLongOrNull() ?: 0L
                                } finally {
                                    // release runs in finally, so the retriever is freed even when
                                    // setDataSource throws.
                                    release()
                                }
                            }
                        }.getOrDefault(0L)
                    }
                }
                // The summary is refreshed once, after every file is cached, on the main thread.
                withContext(Dispatchers.Main) {
                    ref.updateQueueSummary()
                }
            }
        }
    }
}
