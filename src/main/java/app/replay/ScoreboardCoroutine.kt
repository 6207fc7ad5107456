/*
 * Runs one of several suspend bodies, chosen by an integer op code, and casts the untyped
 * constructor arguments to the types that branch expects; a mismatch throws ClassCastException.
 * Branch 0 loops while the scope is active: it grabs each texture frame, draws a border, label and
 * logo onto it, and passes it to the player's output. The other branches each make one network
 * call or file change. They catch exceptions with runCatching and use the outcome to decide
 * whether to delete local data, drop a queued batch or only log.
 */
package app.replay

import android.util.Log
import android.view.TextureView
import app.recording.Bookmark
import app.recording.ScoreEvent
import app.scoreboard.handlers.BookmarkLoadCoroutine
import com.lorrinia.scoreboard3.data.platform.AdImpressionsRequest
import com.lorrinia.scoreboard3.data.platform.GameEventsRequest
import com.lorrinia.scoreboard3.data.platform.GameMarksRequest
import com.lorrinia.scoreboard3.data.platform.GameUploadRequest
import com.lorrinia.scoreboard3.data.platform.ScoreEventDto
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Suspend bodies of the scoreboard screen, the replay player and the network layer.
 * [opCode] selects the body that [run] executes; the other arguments are the values it captures.
 */
class ScoreboardCoroutine(val opCode : Int, val ctx: Any?, val first: Any?, val second: Any?, val third: Any?) {

    /**
     * An opCode outside 0..5 matches no branch, so the call returns without doing anything.
     */
    suspend fun run(scope: CoroutineScope): Unit {
        when(opCode) {
            0 -> {
                // Counts consecutive null frames; a good frame resets it to 0, so the warning
                // sampling below restarts after each recovery.
                val count = first as Ref.IntRef
                val viewModel = second as StreamReplayPlayer
                val textureView = third as TextureView
                while (scope.isActive) {
                    // Only the bitmap read runs on the main thread; the drawing below stays on the
                    // caller's dispatcher. A null result means the surface has no frame yet.
                    val bmp = withContext(Dispatchers.Main) { textureView.bitmap }
                    if (bmp != null) {
                        count.element = 0
                        // The shared canvas is bound to this frame only while drawing and is
                        // unbound before the frame is handed off, so it never draws into a frame
                        // the output already holds.
                        viewModel.canvas.setBitmap(bmp)
                        val width = bmp.width.toFloat()
                        val height = bmp.height.toFloat()
                        if (viewModel.showBorder) {
                            // The stroke is 1.2% of the frame height, with a 4 px minimum; a 1080
                            // px frame gets 12.96 px.
                            val strokeWidth = max(4f, height * 0.012f)
                            viewModel.borderPaint.strokeWidth = strokeWidth
                            // A stroke is centred on the rectangle's edge, so insetting by half
                            // its width keeps the whole border inside the bitmap.
                            val border = strokeWidth / 2f
                            viewModel.canvas.drawRect(
                                border,
                                border,
                                width - border,
                                height - border,
                                viewModel.borderPaint
                            )
                        }
                        viewModel.canvas.drawRoundRect(
                            viewModel.labelBackground,
                            8f,
                            8f,
                            viewModel.backgroundPaint
                        )
                        viewModel.canvas.drawText(
                            viewModel.label,
                            viewModel.labelX,
                            viewModel.labelY,
                            viewModel.labelPaint
                        )
                        val logoBitmap = viewModel.logo
                        if (logoBitmap != null) {
                            // A logo with zero width or height gives a null ratio, and the logo
                            // step is skipped.
                            val ratio =
                                if (logoBitmap.width > 0 && logoBitmap.height > 0) logoBitmap.width.toFloat() / logoBitmap.height else null
                            if (ratio != null) {
                                // The width is the smaller of 40% of the frame width and the width
                                // that makes the logo 11% of the frame tall. For a 1920x1080 frame
                                // and ratio 4: min(768, 475.2) = 475.2, height 118.8, left 722.4,
                                // top 48.6.
                                val logoWidth = min(width * 0.40f, height * 0.11f * ratio)
                                val logoHeight = logoWidth / ratio
                                val logoLeft = (width - logoWidth) / 2f
                                val logoTop = height * 0.045f
                                // For the example above, pad = 14.256 and corner radius = 26.136,
                                // so the backdrop extends a little beyond the logo on every side.
                                val pad = logoHeight * 0.12f
                                val cornerRadius = logoHeight * 0.22f
                                // logoRect is reused twice: first as the padded backdrop, then
                                // reset to the exact logo bounds for drawBitmap.
                                viewModel.logoRect.set(
                                    logoLeft - pad,
                                    logoTop - pad,
                                    logoLeft + logoWidth + pad,
                                    logoTop + logoHeight + pad
                                )
                                viewModel.canvas.drawRoundRect(
                                    viewModel.logoRect,
                                    cornerRadius,
                                    cornerRadius,
                                    viewModel.backgroundPaint
                                )
                                viewModel.logoRect.set(
                                    logoLeft,
                                    logoTop,
                                    logoLeft + logoWidth,
                                    logoTop + logoHeight
                                )
                                viewModel.canvas.drawBitmap(logoBitmap, null, viewModel.logoRect, null)
                                // This branch only ever sets the flag to true; it never clears it.
                                viewModel.logoDrawn = true
                            }
                        }
                        viewModel.canvas.setBitmap(null)
                        viewModel.output.setImage(bmp)
                    } else {
                        count.element = count.element + 1
                        val misses = count.element
                        // Warns on the first miss and then on every 20th (1, 20, 40, …), so a long
                        // outage does not flood the log.
                        if (misses == 1 || misses % 20 == 0) {
                            Log.w(
                                "StreamReplayPlayer",
                                "getBitmap() returned null (count=${count.element}, isAvailable=${textureView.isAvailable})"
                            )
                        }
                    }
                    // A 42 ms pause gives at most about 24 frames per second, fewer when drawing
                    // takes longer.
                    delay(42L)
                }

                return Unit
            }
            1 -> {
                val activity = first as ScoreboardActivity
                @Suppress("UNCHECKED_CAST")
                val batch = second as Ref.ObjectRef<List<Nothing>>
                val channelId = third as String
                // A thrown exception and a non-2xx response both count as a failure.
                val uploaded = runCatching {
                    activity.platformApi.postGameMarks(
                        GameMarksRequest(channelId, batch.element)
                    ).isSuccessful
                }.getOrDefault(false)
                if (uploaded) {
                    // Only the items in this batch are removed, under the pendingMarks lock, so
                    // marks queued during the upload stay queued; after a failure the batch stays
                    // in the queue for the next attempt.
                    synchronized(activity.pendingMarks) {
                        activity.pendingMarks.removeAll(batch.element)
                    }
                } else {
                    Log.w(
                        "ScoreboardActivity",
                        "Mark upload failed (${batch.element.size} queued) \u2014 retried later"
                    )
                }
                return Unit
            }
            3 -> {
                val activity = ctx as ScoreboardActivity
                val bm = first as Bookmark
                val tag = second as String
                val m = third as LinkedHashMap<*, *>
                // A bookmark's tag lives in ".tag"; the older ".starred" marker stands for "great".
                val tagFile = File(bm.dir, ".tag")
                val starredFile = File(bm.dir, ".starred")
                // A trimmed, non-blank .tag wins; a blank .tag counts as no tag, even if .starred
                // exists. With no .tag, .starred counts as "great".
                val existing = when {
                    tagFile.exists() -> tagFile.readText().trim().ifBlank { null }
                    starredFile.exists() -> "great"
                    else -> null
                }
                // Choosing the current tag again clears it. For example, with only .starred
                // present and tag "great", both files end up removed. Any other tag is written and
                // the old .starred marker is deleted.
                if (tag == existing) {
                    tagFile.delete()
                    starredFile.delete()
                } else {
                    tagFile.writeText(tag)
                    starredFile.delete()
                }
                // The list is reloaded on the current dispatcher, then the screen is rebuilt on
                // the main thread from the fresh list.
                val refreshed = activity.bookmarkManager.listBookmarks()
                withContext(Dispatchers.Main) {
                    BookmarkLoadCoroutine(activity, refreshed, m, null, 0).invokeSuspend(Unit)
                }

                return Unit
            }
            4 -> {
                val file = first as File?
                val activity = second as ScoreboardActivity
                val req = third as GameUploadRequest

                // Success only means uploadGame returned without throwing; the response itself is
                // not checked here.
                val uploaded = runCatching {
                    activity.platformApi.uploadGame(req)
                    true
                }.getOrDefault(false)
                // A successful upload without a file changes nothing; a failure is logged whether
                // or not a file was given.
                if (uploaded && file != null) {
                    activity.exporter.markUploaded(file, activity.featureGate.gameDataAccess)
                } else if (!uploaded) {
                    Log.w(
                        "ScoreboardActivity",
                        "Game upload failed \u2014 persisted for retry on network-return/launch"
                    )
                }
                return Unit
            }
            2 -> {
                val file = first as File?
                val activity = second as ScoreboardActivity
                val request = third as AdImpressionsRequest

                val response = runCatching {
                    activity.platformApi.postAdImpressions(request)
                }.getOrNull()
                // A null response means the call threw, and the file is kept. A 2xx deletes it,
                // 401 keeps it, any other 4xx deletes it as unrecoverable, and 5xx or any other
                // code keeps it.
                if (response == null) {
                    Log.w("ScoreboardActivity", "Impression POST failed (network) \u2014 kept for retry")
                } else if (response.isSuccessful) {
                    if (file != null) {
                        activity.impressionStore.delete(file)
                    }
                } else if (response.code() == 401) {
                    Log.w("ScoreboardActivity", "Impression POST 401 \u2014 kept, token refresh pending")
                } else if (response.code() in 400 until 500) {
                    if (file != null) {
                        activity.impressionStore.delete(file)
                    }
                    Log.w(
                        "ScoreboardActivity",
                        "Impression POST ${response.code()} \u2014 dropped (permanent 4xx)"
                    )
                } else {
                    Log.w("ScoreboardActivity", "Impression POST ${response.code()} \u2014 kept for retry")
                }

                return Unit
            }
            5 -> {
                val activity = first as ScoreboardActivity
                val channelId = second as String
                val event = third as ScoreEvent
                // The single event is sent as a one-element list. Only a thrown exception is
                // logged; an unsuccessful response passes silently.
                val failure = runCatching {
                    activity.platformApi.postGameEvents(
                        GameEventsRequest(
                            channelId, listOf(
                                ScoreEventDto(
                                    event.elapsedMs,
                                    event.timestamp,
                                    event.team,
                                    event.homeScore,
                                    event.awayScore,
                                    event.points,
                                    event.period,
                                    event.eventId
                                )
                            )
                        )
                    )
                }.exceptionOrNull()
                if (failure != null) {
                    Log.w("ScoreboardActivity", "Live score-event upload failed (will be covered on stop)", failure)
                }
                return Unit
            }
        }
    }

}
