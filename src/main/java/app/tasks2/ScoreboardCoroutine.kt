package app.tasks2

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

    suspend fun run(scope: CoroutineScope): Any? {
        when(opCode) {
            0 -> {
                val count = first as Ref.IntRef
                val viewModel = second as ReplayPlayerViewModel
                val textureView = third as TextureView
                while (scope.isActive) {
                    // The view is read on the main thread. The drawing below runs on the caller's
                    // dispatcher.
                    val bmp = withContext(Dispatchers.Main) { textureView.bitmap }
                    if (bmp != null) {
                        // Resetting the count means logging starts again at 1 after a recovery.
                        count.element = 0
                        viewModel.canvas.setBitmap(bmp)
                        val width = bmp.width.toFloat()
                        val height = bmp.height.toFloat()
                        if (viewModel.showBorder) {
                            // The stroke is 1.2% of the height and at least 4 px, so a 1080-high
                            // frame gets about 12.96 px.
                            val strokeWidth = max(4f, height * 0.012f)
                            viewModel.borderPaint.strokeWidth = strokeWidth
                            // Insetting by half the stroke keeps the whole stroke inside the
                            // bitmap.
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
                            viewModel.labelX.toFloat(),
                            viewModel.labelY.toFloat(),
                            viewModel.labelPaint
                        )
                        val logoBitmap = viewModel.logo
                        if (logoBitmap != null) {
                            // A logo with zero width or height is skipped, which avoids dividing
                            // by zero.
                            val ratio =
                                if (logoBitmap.width > 0 && logoBitmap.height > 0) logoBitmap.width.toFloat() / logoBitmap.height else null
                            if (ratio != null) {
                                // For a 1920x1080 frame and a 2:1 logo: min(768, 237.6) gives
                                // 237.6 wide, 118.8 high, left 841.2, top 48.6, pad about 14.3.
                                val logoWidth = min(width * 0.40f, height * 0.11f * ratio)
                                val logoHeight = logoWidth / ratio
                                val logoLeft = (width - logoWidth) / 2f
                                val logoTop = height * 0.045f
                                val pad = logoHeight * 0.12f
                                val cornerRadius = logoHeight * 0.22f
                                // The padded box is drawn as the backdrop first, then the rect is
                                // reset to the exact box for the bitmap.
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
                                viewModel.logoDrawn = true
                            }
                        }
                        // The canvas is detached before bmp goes to output, so it no longer draws
                        // into that bitmap.
                        viewModel.canvas.setBitmap(null)
                        viewModel.output.setImage(bmp)
                    } else {
                        count.element = count.element + 1
                        val misses = count.element
                        // A warning is logged on the first miss and on every 20th (20, 40, ...).
                        if (misses == 1 || misses % 20 == 0) {
                            Log.w(
                                "StreamReplayPlayer",
                                "getBitmap() returned null (count=${count.element}, isAvailable=${textureView.isAvailable})"
                            )
                        }
                    }
                    // About 24 frames per second, plus drawing time.
                    delay(42L)
                }

                return Unit
            }
            1 -> {
                val activity = first as ScoreboardActivity
                @Suppress("UNCHECKED_CAST")
                val batch = second as Ref.ObjectRef<List<Nothing>>
                val channelId = third as String
                val uploaded = runCatching {
                    activity.platformApi.postGameMarks(
                        GameMarksRequest(channelId, batch.element)
                    ).isSuccessful
                }.getOrDefault(false)
                // On failure nothing is removed, so the whole batch stays pending.
                if (uploaded) {
                    synchronized(activity.pendingMarks) {
                        // Only the sent items are removed, so marks added during the upload stay
                        // queued. Any other code that changes pendingMarks must hold the same
                        // lock.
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
                val existing = when {
                    // A blank tag file counts as no tag.
                    tagFile.exists() -> tagFile.readText().trim().ifBlank { null }
                    starredFile.exists() -> "great"
                    else -> null
                }
                // Choosing the current tag again clears it. Every path removes .starred, so only
                // .tag remains afterwards.
                if (tag == existing) {
                    tagFile.delete()
                    starredFile.delete()
                } else {
                    tagFile.writeText(tag)
                    starredFile.delete()
                }
                // The list is read on the current dispatcher, then applied on Main.
                val refreshed = activity.bookmarkStore.list()
                withContext(Dispatchers.Main) {
                    BookmarkLoadCoroutine(0, null, activity, refreshed, m).run(this)
                }

                return Unit
            }
            4 -> {
                val file = first as File?
                val activity = second as ScoreboardActivity
                val req = third as GameUploadRequest

                // Any return from uploadGame counts as uploaded. Only an exception keeps the file.
                val uploaded = runCatching {
                    activity.platformApi.uploadGame(req)
                    true
                }.getOrDefault(false)
                // A null file leaves nothing to delete.
                if (uploaded && file != null) {
                    activity.gameStore.delete(file, activity.session.gameDataAccess)
                } else if (!uploaded) {
                    Log.w(
                        "ScoreboardActivity",
                        "Game upload failed \u2014 persisted for retry on network-return/launch"
                    )
                }
                return Unit
            }
            6 -> {
                val connector = third as h7.d_2

                val selector = connector.d.openSelector()
                    ?: throw IllegalStateException("openSelector() = null")
                selector.use {
                    h7.d_2.f(connector, selector)
                    // finally runs after catch as well, so after a failure d and b run twice. A
                    // then gets null after it has received the throwable.
                    try {
                        h7.d_2.a(connector, connector.i_2, selector)
                    } catch (t: Throwable) {
                        h7.d_2.d(connector)
                        connector.i_2.b()
                        h7.d_2.A(selector, t)
                    } finally {
                        h7.d_2.d(connector)
                        connector.i_2.b()
                        h7.d_2.f(connector, null)
                        h7.d_2.A(selector, null)
                    }
                    // Each queued h7.r_2 gets the failure below until d() returns null. This runs
                    // before use closes the selector.
                    while (true) {
                        val pending = connector.i_2.d() as h7.r_2? ?: break
                        h7.d_2.x(pending, r8.p("Failed to apply interest: selector closed"))
                    }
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
                // With no response the file is kept. A 2xx deletes it, and 5xx or other codes keep
                // it.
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
                val failure = runCatching {
                    activity.platformApi.postGameEvents(
                        GameEventsRequest(
                            channelId, listOf(
                                ScoreEventDto(
                                    event.eventId,
                                    event.type,
                                    event.team,
                                    event.points,
                                    event.homeScore,
                                    event.awayScore,
                                    event.period,
                                    event.timestamp
                                )
                            )
                        )
                    )
                }.exceptionOrNull()
                // The failure is only logged. Nothing here retries the event.
                if (failure != null) {
                    Log.w("ScoreboardActivity", "Live score-event upload failed (will be covered on stop)", failure)
                }
                return Unit
            }
            7 -> {
                val handshake = third as i7.g0_2
                @Suppress("UNCHECKED_CAST")
                val producer = scope as ProducerScope<i7.k0_2>
                while (true) {
                    val record = handshake.k.receive()
                    val packet = record.c
                    // The packet is closed before the exception leaves the loop.
                    if (record.a != i7.q0_2.Handshake) {
                        packet.close()
                        throw IllegalStateException("TLS handshake expected, got ${record.a}")
                    }
                    while (!packet.u()) {
                        val message = i7.k0_2()
                        // Header: type code in the top byte, body length in the low 24 bits.
                        val header = packet.readInt()
                        // The header 0x0200004C gives type code 2 and a 76-byte body. ushr fills
                        // with zeros, so the code stays within 0..255 even when the top bit is
                        // set.
                        val typeCode = header ushr 24
                        val type = if (typeCode >= 0 && typeCode < 256) i7.m0_2.byCode[typeCode] else null
                        if (type == null) {
                            throw IllegalArgumentException("Invalid TLS handshake type code: $typeCode")
                        }
                        message.a = type
                        val body = y8.a_2()
                        val bytes = y8.i.d(packet, header and 0xffffff)
                        p7.a_2.c(body, bytes, 0, bytes.size)
                        message.b = body
                        // A HelloRequest is neither passed to i7.d_2.d nor sent to the producer.
                        if (message.a == i7.m0_2.HelloRequest) {
                            continue
                        }
                        // Every other message except Finished is re-encoded with its type and body
                        // length and passed to i7.d_2.d with handshake.g before it is sent.
                        // Finished is sent but not passed.
                        if (message.a != i7.m0_2.Finished) {
                            val digest = handshake.g
                            val messageType = message.a
                            check(messageType != i7.m0_2.HelloRequest)
                            val entry = y8.a_2()
                            a.a_2.m0(entry, messageType, p7.a_2.a(message.b).toInt())
                            if (p7.a_2.a(message.b) > 0L) {
                                p7.a_2.d(entry, message.b.a())
                            }
                            i7.d_2.d(digest, entry)
                        }
                        producer.send(message)
                        // Finished ends the producer even if the packet still holds bytes. The
                        // packet is closed first.
                        if (message.a == i7.m0_2.Finished) {
                            packet.close()
                            return Unit
                        }
                    }
                }
            }
            else -> {
                val handshake = second as i7.g0_2
                val output = third as io.ktor.utils.io.x_2
                @Suppress("UNCHECKED_CAST")
                val actor = scope as ActorScope<i7.o0>
                for (record in actor) {
                    try {
                        // handshake.l is set only after outgoing is computed, so the
                        // ChangeCipherSpec record itself is written as is, and only the records
                        // after it go through handshake.j.value.a.
                        val outgoing = if (handshake.l) handshake.j.value.a(record) else record
                        if (record.a == i7.q0_2.ChangeCipherSpec) {
                            handshake.l = true
                        }
                        a.a_2.l0(output, outgoing)
                    } catch (cause: Throwable) {
                        actor.channel.close(cause)
                        return Unit
                    }
                }
                return Unit
            }
        }
    }

}
