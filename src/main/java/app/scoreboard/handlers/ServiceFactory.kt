/*
 * Works as a no-argument builder. Each instance creates or looks up the one object chosen by kind,
 * taking what it needs from the activity. Kind 6 creates the replay buffer under the external
 * Movies folder, or under internal files if there is none. It also gives the buffer a kind 5
 * factory as its eviction listener, which posts UI task 18 to the main thread.
 */
package app.scoreboard.handlers

import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import androidx.lifecycle.lifecycleScope
import app.recording.AdImpressionStore
import app.recording.BookmarkManager
import app.recording.ReplayBufferManager
import app.recording.ReplayController
import app.scoreboard.ScoreboardView
import app.replay.StreamReplayPlayer
import com.lorrinia.scoreboard3.data.platform.DeviceTokenStore
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import com.lorrinia.scoreboard3.ui.ScoreboardActivity
import java.io.File

/**
 * Each instance builds one thing chosen by kind; 0 to 8 are listed, and every other kind builds
 * the StreamReplayPlayer.
 */
internal class ServiceFactory(
    private val activity: ScoreboardActivity,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> AdImpressionStore(activity)
        1 -> BookmarkManager(activity.filesDir)
        2 -> activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        3 -> DeviceTokenStore(activity)
        4 -> PlatformApiClient.create(activity.tokenStore)
        5 -> {
            // runOnUiThread runs the task at once when called on the UI thread and otherwise posts
            // it. Unit is returned because invoke must return Any.
            activity.runOnUiThread(ScoreboardUiTask(activity, 18))
            Unit
        }
        6 -> {
            val clipsDir = File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                ?: activity.filesDir, "replay_buffer").also { it.mkdirs() }
            ReplayBufferManager(activity, clipsDir, activity.rtmpCamera2).apply {
                // The listener is a new factory of kind 5, not this instance.
                evictionListener = ServiceFactory(activity, 5)
            }
        }
        7 -> ReplayController(activity)
        8 -> ScoreboardView(activity)
        else -> StreamReplayPlayer(
            controller = activity.rtmpCamera2,
            scope = activity.lifecycleScope,
            streamWidth = activity.streamWidth,
            streamHeight = activity.streamHeight,
        )
    }

    /** The replay buffer's eviction callback (kind 5). */
    fun onEvicted() {
        // The call builds whatever this instance's kind selects, so eviction work happens only
        // when kind is 5.
        invoke()
    }
}
