package com.lorrinia.scoreboard3.editor

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.editor.ClipStore
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.AccountFeatures
import com.lorrinia.scoreboard3.ui.SetupScreen
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.time.Duration
import java.time.Instant
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The clip editor as a person reaches it, over games written as the scoreboard writes them (tests of E1-E17). */
object EditorScreen {
    private val app get() = RuntimeEnvironment.getApplication()

    /** One clip of a game: its score sidecar (none when [meta] is false) and its length as the container reports it. */
    class Clip(val team: String = "home", val home: Int = 1, val away: Int = 0, val set: Int = 1,
               val durationMs: Long = 10_000, val marked: Boolean = false, val meta: Boolean = true)

    /** replay_buffer/game_<start>/ with game.json, and play_<ms>.mp4 (1000 distinct bytes) with its .json per clip. */
    fun game(home: String, away: String, vararg clips: Clip, start: Long = 1_700_000_000_000): File {
        val dir = File(File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: app.filesDir, "replay_buffer"), "game_$start")
        dir.mkdirs()
        File(dir, "game.json").writeText(ClipStore.gson.toJson(GameMeta(gameId = dir.name, homeTeam = home, awayTeam = away,
            startedAtUtc = Instant.ofEpochMilli(start).toString(), startedAtMs = start, sport = "volleyball")))
        clips.forEachIndexed { i, c ->
            val clip = File(dir, "play_${start + 10_000L * (i + 1)}.mp4").apply { writeBytes(ByteArray(1000) { (it + 7 * i).toByte() }) }
            ShadowMediaMetadataRetriever.addMetadata(clip.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "${c.durationMs}")
            if (c.meta) ClipStore.writeMeta(clip, ClipMeta(file = clip.name, elapsedMs = 10_000L * (i + 1), homeScore = c.home,
                awayScore = c.away, team = c.team, delta = 1, set = c.set, significant = true, marked = c.marked, bytes = 1000))
        }
        return dir
    }

    /** A paid plan whose features the web app has set to [change]. */
    fun pro(change: AccountFeatures.() -> AccountFeatures) = AccountFeatures.unlocked("pro").change()

    /**
     * Setup screen (signed in on [plan] when given, with the plan's [features] when given), "Review games", the first
     * game's row: the editor it starts.
     */
    fun open(plan: String? = null, features: AccountFeatures? = null): ActivityController<EditorActivity> {
        val main = SetupScreen.start()
        if (plan != null) SetupScreen.signIn(main) { it.plan = plan; it.features = features }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        main.get().findViewById<View>(R.id.reviewGameButton).performClick()
        val picker = Robolectric.buildActivity(GamePickerActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        picker.binding.gameList.getChildAt(0).performClick()
        ShadowDialog.reset() // dialogs from here on are the editor's
        return Robolectric.buildActivity(EditorActivity::class.java, shadowOf(picker).nextStartedActivity).setup()
    }

    /** The timeline's clip rows (set headers left out). */
    fun rows(e: EditorActivity) = (0 until e.binding.timeline.childCount).map { e.binding.timeline.getChildAt(it) }
        .filterIsInstance<LinearLayout>()

    /** The text of child [child] of clip row [row]: 0 time, 1 team, 2 score, 3 star, 4 queue glyph. */
    fun cell(e: EditorActivity, row: Int, child: Int) = (rows(e)[row].getChildAt(child) as TextView)

    /** Picks item [item] of the dialog on screen ("Export as": 0 Reel, 1 Landscape). */
    fun choose(item: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())

    /** What the gallery (MediaStore) receives for the [item]th video the app inserts; when [full], writing it fails. */
    fun gallery(full: Boolean = false, item: Int = 1) = ByteArrayOutputStream().also { out ->
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/$item")) {
            if (full) object : OutputStream() { override fun write(b: Int) = throw IOException("No space left on device") } else out
        }
    }

    fun clipBytes(dir: File, index: Int) = dir.listFiles { f -> f.name.endsWith(".mp4") }!!.sorted()[index].readBytes()
}
