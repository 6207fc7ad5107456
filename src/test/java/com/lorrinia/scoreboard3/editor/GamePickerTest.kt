/*
 * Exercises the game picker over folders built the way the scoreboard records them: the private
 * game helper writes game.json and clip files of given sizes, with sidecars, under the same
 * replay_buffer root the picker lists. Each test builds the activity, then reads each row's title,
 * details and checkbox and the activity's bars, dialogs and toasts. Deletion results are checked
 * only after the main looper is idled. The recording game is marked through the static
 * GameStorage.recordingPath, which is cleared after every test.
 */
package com.lorrinia.scoreboard3.editor

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.editor.ClipStore
import app.editor.GameStorage
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.ui.MainActivity
import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns

/** The game picker (G1-G8) over game folders written as the scoreboard writes them. */
@RunWith(RobolectricTestRunner::class)
class GamePickerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * replay_buffer inside the external movies folder, or inside the internal files folder when
     * getExternalFilesDir returns null; EditorScreen.game writes games under the same root.
     */
    private val root = File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: app.filesDir, "replay_buffer")

    @After
    fun notRecording() {
        // recordingPath is static and outlives the activity, so resetting it keeps the recording
        // mark set by some tests out of the others.
        GameStorage.recordingPath = null
    }

    /** replay_buffer/game_<start>/game.json, and play_<ms>.mp4 with its .json for each clip size given. */
    private fun game(start: Long, home: String, away: String, vararg clipBytes: Int): File {
        val dir = File(root, "game_$start").apply { mkdirs() }
        File(dir, "game.json").writeText(ClipStore.gson.toJson(GameMeta(gameId = dir.name, homeTeam = home, awayTeam = away,
            startedAtUtc = Instant.ofEpochMilli(start).toString(), startedAtMs = start, sport = "volleyball")))
        // Clip contents are zeros of the given length; the sizes drive the clip count and MB
        // totals, and home scores run 1, 2, … per clip.
        clipBytes.forEachIndexed { i, bytes ->
            val clip = File(dir, "play_${start + 10_000L * (i + 1)}.mp4").apply { writeBytes(ByteArray(bytes)) }
            ClipStore.writeMeta(clip, ClipMeta(file = clip.name, elapsedMs = 10_000L * (i + 1), homeScore = i + 1, awayScore = 0,
                team = "home", delta = 1, set = 1, significant = true, marked = false, bytes = bytes.toLong()))
        }
        return dir
    }

    /**
     * Built with no intent, so the picker starts directly rather than from the setup screen.
     */
    private fun picker() = Robolectric.buildActivity(GamePickerActivity::class.java).setup().get()
    private fun rows(p: GamePickerActivity) = (0 until p.binding.gameList.childCount).map { p.binding.gameList.getChildAt(it) }
    private fun titles(p: GamePickerActivity) = rows(p).map { it.findViewById<TextView>(R.id.gameTitle).text.toString() }
    private fun checked(p: GamePickerActivity) = rows(p).map { it.findViewById<CheckBox>(R.id.gameCheck).isChecked }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Body text of the latest alert dialog, the confirmation wording the delete tests compare.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun g1_reviewButtonOnTheSetupScreenOpensThePicker() {
        StandIns.platform
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // Lets delayed main-looper work on the setup screen run for four seconds before the review
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        main.findViewById<View>(R.id.reviewGameButton).performClick()
        // Only the started intent's target class is checked; no picker is built here.
        assertEquals(GamePickerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun g2_listsGamesNewestFirstWithNamesDateClipCountAndSize() {
        game(1_700_000_000_000, "Eagles", "Hawks", 400_000)
        // Two clips of 1,500,000 bytes total 3,000,000, shown as 3 MB.
        game(1_700_200_000_000, "Lions", "Tigers", 1_500_000, 1_500_000)
        // A folder without game.json is listed from its name; an empty clip is not counted; other folders are no games.
        File(root, "game_1700100000000").mkdirs()
        // The zero-byte clip is why this game shows 0 clips; with no game.json its names fall back
        // to Home and Away.
        File(root, "game_1700100000000/play_1700100010000.mp4").createNewFile()
        File(root, "exports").mkdirs()
        val p = picker()
        // Rows run by start time, newest first: 1_700_200…, then 1_700_100…, then 1_700_000….
        assertEquals(listOf("Lions vs Tigers", "Home vs Away", "Eagles vs Hawks"), titles(p))
        val details = rows(p).map { it.findViewById<TextView>(R.id.gameDetails).text.toString() }
        assertEquals(GamePickerActivity.DATE_FORMAT.format(Date(1_700_200_000_000)) + "  ·  2 clips  ·  3 MB", details[0])
        assertTrue(details[1], details[1].startsWith(GamePickerActivity.DATE_FORMAT.format(Date(1_700_100_000_000)) + "  ·  0 clips"))
        // A single clip uses the singular "clip".
        assertTrue(details[2], details[2].contains("  ·  1 clip  ·  "))
        assertEquals(View.GONE, p.binding.emptyState.visibility)
    }

    @Test
    fun g3_tapOpensTheGameInTheEditorWithItsNames() {
        val dir = game(1_700_000_000_000, "Lions", "Tigers", 1000)
        val p = picker()
        // Outside selection mode a tap opens the editor, passing the folder path and both team
        // names as extras.
        rows(p)[0].performClick()
        val intent = shadowOf(p).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, intent.component!!.className)
        assertEquals(dir.absolutePath, intent.getStringExtra("editor_game_dir"))
        assertEquals("Lions", intent.getStringExtra("editor_home_name"))
        assertEquals("Tigers", intent.getStringExtra("editor_away_name"))
    }

    @Test
    fun g4_deletesOneGameAfterConfirm() {
        val old = game(1_700_000_000_000, "Eagles", "Hawks", 2_000_000)
        val new = game(1_700_200_000_000, "Lions", "Tigers", 1000)
        val p = picker()
        // Row 1 is the older game, since rows run newest first.
        rows(p)[1].findViewById<View>(R.id.gameDelete).performClick()
        // The confirmation names the game, its clip count and its size: 2,000,000 bytes shown as 2
        // MB.
        assertTrue(message().startsWith("Permanently deletes \"Eagles vs Hawks\" and all 1 clip (2 MB) from this device."))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so the deletion and the list refresh finish before the checks.
        idle()
        assertFalse(old.exists())
        assertTrue(new.exists())
        assertEquals("Game deleted · freed 2 MB", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Lions vs Tigers"), titles(p))
    }

    @Test
    fun g4_theGameStillRecordingIsRefused() {
        val dir = game(1_700_000_000_000, "Lions", "Tigers", 1000)
        GameStorage.recordingPath = dir.absolutePath
        val p = picker()
        // The game whose folder equals recordingPath is flagged at the end of its details line.
        assertTrue(rows(p)[0].findViewById<TextView>(R.id.gameDetails).text.endsWith("● recording"))
        rows(p)[0].findViewById<View>(R.id.gameDelete).performClick()
        // The refusal comes as a toast, and no confirmation dialog is shown.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("Can't delete a game while it's still recording.", ShadowToast.getTextOfLatestToast())
        assertTrue(dir.exists())
    }

    @Test
    fun g5_selectionModeByButtonAndByLongPress() {
        game(1_700_000_000_000, "Eagles", "Hawks", 1000)
        game(1_700_200_000_000, "Lions", "Tigers", 1000)
        val p = picker()
        p.binding.selectButton.performClick()
        assertEquals(View.VISIBLE, p.binding.selectionBar.visibility)
        // The select button toggles the mode and reads "Done" while it is on.
        assertEquals("Done", p.binding.selectButton.text.toString())
        assertEquals(View.VISIBLE, rows(p)[0].findViewById<View>(R.id.gameCheck).visibility)
        assertEquals(listOf(false, false), checked(p))
        p.binding.selectButton.performClick()
        assertEquals(View.GONE, p.binding.selectionBar.visibility)
        // A long press returns true, enters selection mode and checks only the pressed row,
        // without opening the editor.
        assertTrue(rows(p)[1].performLongClick())
        assertEquals(View.VISIBLE, p.binding.selectionBar.visibility)
        assertEquals(listOf(false, true), checked(p))
        assertNull(shadowOf(p).nextStartedActivity)
    }

    @Test
    fun g6_tapTogglesOneGameInSelectionMode() {
        game(1_700_000_000_000, "Eagles", "Hawks", 1000)
        game(1_700_200_000_000, "Lions", "Tigers", 1000)
        val p = picker()
        p.binding.selectButton.performClick()
        // In selection mode a tap toggles that row's checkbox instead of opening the editor.
        rows(p)[0].performClick()
        assertEquals(listOf(true, false), checked(p))
        rows(p)[0].performClick()
        assertEquals(listOf(false, false), checked(p))
        assertNull(shadowOf(p).nextStartedActivity)
    }

    @Test
    fun g7_selectAllAndNone() {
        // Start times one millisecond apart give three distinct folders.
        for (i in 0..2) game(1_700_000_000_000 + i, "Home$i", "Away$i", 1000)
        val p = picker()
        p.binding.selectButton.performClick()
        p.binding.selectAll.performClick()
        assertEquals(listOf(true, true, true), checked(p))
        // Select-all toggles: a second click clears every row.
        p.binding.selectAll.performClick()
        assertEquals(listOf(false, false, false), checked(p))
        // Checking every row by hand also checks select-all.
        for (i in 0..2) rows(p)[i].performClick()
        assertTrue(p.binding.selectAll.isChecked)
    }

    @Test
    fun g8_deletesTheSelectedGamesAndKeepsTheOneRecording() {
        val a = game(1_700_000_000_000, "Eagles", "Hawks", 1_000_000)
        val b = game(1_700_100_000_000, "Lions", "Tigers", 2_000_000)
        val c = game(1_700_200_000_000, "Bears", "Wolves", 1000)
        // c is the newest game, so it is row 0, and it is marked as recording.
        GameStorage.recordingPath = c.absolutePath
        val p = picker()
        p.binding.selectButton.performClick()
        rows(p)[0].performClick() // c, recording
        rows(p)[2].performClick() // a
        p.binding.deleteSelectedButton.performClick()
        // Only a is counted, since c is recording and b is not selected; a's 1,000,000 bytes show
        // as 1 MB, and the kept game is noted.
        assertEquals("Permanently deletes 1 game and all their clips (1 MB) from this device. This can't be undone." +
            "\n\n(1 game is still recording and will be kept.)", message())
        val delete = dialog().getButton(DialogInterface.BUTTON_POSITIVE)
        // The confirm button carries the number of games that will actually be deleted, not the
        // number selected.
        assertEquals("Delete 1", delete.text.toString())
        delete.performClick()
        idle()
        assertFalse(a.exists())
        assertTrue(b.exists() && c.exists())
        assertEquals("Deleted 1 game · freed 1 MB", ShadowToast.getTextOfLatestToast())
        // Deleting ends selection mode, and the list shows the two remaining games, newest first.
        assertEquals(View.GONE, p.binding.selectionBar.visibility)
        assertEquals(listOf("Bears vs Wolves", "Lions vs Tigers"), titles(p))
    }
}
