/*
 * Retries pending uploads kept on disk, with kind choosing the source: 0 replays saved game
 * requests from the exporter directory and 1 posts stored ad impression batches from the
 * impression store. Each file is parsed with Gson and sent through the activity's apiService one
 * at a time. The first transport failure, or for impressions a 401 or non-4xx reply, ends the pass
 * and leaves the remaining files for a later run.
 */
package app.scoreboard.handlers

import android.util.Log
import app.editor.ExportFileFilter
import com.lorrinia.scoreboard3.data.platform.AdImpressionsRequest
import com.lorrinia.scoreboard3.data.platform.GameUploadRequest
import com.lorrinia.scoreboard3.ui.ScoreboardActivity

internal class FileUploadTask(
    private val kind: Int,
    private val activity: ScoreboardActivity
) {
    suspend fun invokeSuspend() {
        val activity: ScoreboardActivity = this.activity
        when (this.kind) {
            0 -> {
                // listFiles returns null when the directory is missing or unreadable, and that
                // becomes an empty list, so the loop simply does nothing.
                val files = activity.exporter.dir.listFiles(ExportFileFilter(7))?.toList() ?: emptyList()
                for (file in files) {
                    val req = runCatching {
                        activity.exporter.gson.fromJson(
                            file.readText(),
                            GameUploadRequest::class.java
                        )
                    }.getOrNull()
                    // A file that cannot be read or parsed is deleted, because a retry would fail
                    // the same way.
                    if (req == null) {
                        file.delete()
                    } else if (runCatching { activity.apiService.uploadGame(req) }.isFailure) {
                        Log.w("ScoreboardActivity", "Game upload retry still failing — kept on disk")
                        // Returning ends the whole pass, so files after this one wait for the next
                        // call.
                        return
                    } else {
                        // A sent game file is handed to markUploaded together with the gate's
                        // gameDataAccess flag rather than deleted here.
                        activity.exporter.markUploaded(file, activity.featureGate.gameDataAccess)
                    }
                }
            }
            1 -> {
                val archive = activity.impressionStore
                val files = archive.dir.listFiles(ExportFileFilter(6))?.toList() ?: emptyList()
                // Files older than retentionMs are deleted and dropped without upload. With a
                // retentionMs of 86,400,000, a file last modified 25 hours ago is removed. If the
                // age check throws, the file is kept.
                val files2 = files.filter { f ->
                    runCatching { System.currentTimeMillis() - f.lastModified() > archive.retentionMs }.getOrDefault(false).let {
                        if (it) {
                            runCatching { f.delete() }
                            false
                        } else true
                    }
                }
                for (file in files2) {
                    val req = runCatching {
                        archive.gson.fromJson(file.readText(), AdImpressionsRequest::class.java)
                    }.getOrNull()
                    if (req == null) {
                        archive.deleteQuietly(file)
                    } else {
                        // An exception from the call ends the pass and keeps this file.
                        val resp = runCatching { activity.apiService.postAdImpressions(req) }.getOrElse { return }
                        if (resp.isSuccessful) {
                            archive.deleteQuietly(file)
                        } else if (resp.code() == 401 || resp.code() !in 400..499) {
                            // 401 and non-4xx responses stop here and keep the file
                            return
                        } else {
                            // Other 4xx replies, such as 400 or 422, are treated as final, and the
                            // file is deleted rather than retried.
                            archive.deleteQuietly(file)
                        }
                    }
                }
            }
        }
    }
}
