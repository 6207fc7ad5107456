package util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import app.editor.ClipStore
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Replay clips of the scoreboard screen. */
object Utils {
    /** A game folder gives its clips, oldest first; a single non-empty clip gives itself. */
    @JvmStatic
    fun clipsOf(file: File): List<File> =
        if (file.isDirectory) ClipStore.listClips(file).map { it.file } else listOfNotNull(file.takeIf { it.exists() && it.length() > 0 })

    /**
     * Renders the last [seconds] of [clips], in order, into [out] with media3's Transformer, started on the main thread
     * where it reports. The window is measured by the clips' durations; when they are unknown, or the clips are no
     * longer than the window, all of them go in. Returns null, and deletes out, when the export fails.
     */
    suspend fun mergeClips(context: Context, clips: List<File>, seconds: Int, out: File): File? {
        val durations = clips.map(::durationMs)
        val windowStart = maxOf(0L, durations.sum() - seconds * 1000L)
        val items = ArrayList<EditedMediaItem>()
        var clipStart = 0L
        clips.forEachIndexed { i, clip ->
            val start = clipStart
            clipStart += durations[i]
            if (windowStart > 0 && clipStart <= windowStart) return@forEachIndexed
            val item = MediaItem.Builder().setUri(Uri.fromFile(clip))
            if (windowStart > start) {
                item.setClippingConfiguration(MediaItem.ClippingConfiguration.Builder().setStartPositionMs(windowStart - start).build())
            }
            items.add(EditedMediaItem.Builder(item.build()).build())
        }
        if (items.isEmpty()) return null
        val composition = Composition.Builder(EditedMediaItemSequence.Builder(items).build()).build()
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { done ->
                val listener = object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, result: ExportResult) = done.resume(out)

                    override fun onError(composition: Composition, result: ExportResult, exception: ExportException) {
                        Log.e("ScoreboardActivity", "Replay merge failed", exception)
                        out.delete()
                        done.resume(null)
                    }
                }
                Transformer.Builder(context.applicationContext).addListener(listener).build().start(composition, out.path)
            }
        }
    }

    /** The clip's container duration; 0 when it can't be read. */
    private fun durationMs(clip: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(clip.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            runCatching { retriever.release() }
        }
    }
}
