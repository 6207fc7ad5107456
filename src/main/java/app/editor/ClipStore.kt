/*
 * Lists the clip files of a buffer directory in timestamp order and keeps a JSON metadata file
 * beside each clip, named with the clip's base name plus .json. listClips pairs each file with the
 * result of readMeta. setFlagged reads the metadata, copies it and rewrites it through writeMeta,
 * so a clip with no metadata file can't be flagged.
 */
package app.editor

import com.lorrinia.scoreboard3.editor.ClipMeta
import com.google.gson.Gson
import java.io.File

abstract class ClipStore {
    companion object {
        val gson = Gson()
        private val clipFilter = ExportFileFilter(0)
        private val clipOrder = compareBy<File> { clipTimestamp(it) }

        @JvmStatic
        fun listClips(bufferDir: File): ArrayList<TimelineClip> {
            // listFiles returns null for a missing or unreadable directory, which gives an empty
            // list here.
            val files = bufferDir.listFiles(clipFilter)?.toList().orEmpty()
            return files
                .sortedWith(clipOrder)
                .mapTo(ArrayList()) { file -> TimelineClip(file, readMeta(file)) }
        }

        @JvmStatic
        fun readMeta(file: File): ClipMeta? {
            // Any read or parse failure yields null, just as a missing metadata file does.
            return runCatching {
                val metaFile = File(file.parentFile, file.nameWithoutExtension.plus(".json"))
                if (!metaFile.exists()) {
                    return@runCatching null
                } else {
                    return@runCatching gson.fromJson(metaFile.readText(), ClipMeta::class.java)
                }
            }.getOrNull()
        }

        fun writeMeta(file: File, meta: ClipMeta) {
            runCatching {
                // The JSON goes to a .json.tmp file first, then is renamed onto the .json name, or
                // copied there if the rename fails; any exception is swallowed.
                val metaFile = File(file.parentFile, file.nameWithoutExtension.plus(".json.tmp"))
                metaFile.writeText(gson.toJson(meta))
                val finalFile = File(file.parentFile, file.nameWithoutExtension.plus(".json"))
                if (finalFile.exists()) {
                    finalFile.delete()
                }
                if (!metaFile.renameTo(finalFile)) {
                    metaFile.copyTo(finalFile)
                    metaFile.delete()
                }
            }
        }

        @JvmStatic
        fun setFlagged(file: File, flagged: Boolean) {
            val meta = readMeta(file) ?: return
            writeMeta(file, meta.copy(marked = flagged))
        }

        fun clipTimestamp(clip: File): Long {
            // play_1700.mp4 gives 1700; a name without a number there falls back to lastModified.
            return clip.name.substringAfter("play_")
                .substringBefore(".mp4")
                .toLongOrNull() ?: clip.lastModified()
        }
    }
}
