/*
 * Tests recording, the per-play clip buffer, highlights, bookmarks and instant replay on
 * ScoreboardActivity, driven through its buttons under Robolectric. Most tests start from `live`,
 * which signs in, opens the scoreboard, clicks fastForwardButton, waits for StreamState.LIVE and
 * stores the signed-in PlatformServer account in `account`. `point` then clicks the home increment
 * to end a play and returns the newest archived clip, and `replay` clicks rewindButton and returns
 * the file the video view shows. Assertions compare those files with what ClipStore, the bookmark
 * manager, the editor and the account hold. `reset` runs after every test so process-wide state
 * from one test does not reach the next.
 */
package com.lorrinia.scoreboard3.ui

import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.editor.ClipStore
import app.editor.GameStorage
import app.recording.RecordingState
import app.sports.Sport
import com.google.gson.JsonObject
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.editor.EditorActivity
import com.lorrinia.scoreboard3.editor.GamePickerActivity
import com.lorrinia.scoreboard3.ui.ScoreboardLive.recorded
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.platform.PlatformServer

/** Recording, the per-play clip buffer, bookmarks and replays of the live scoreboard (SB23-SB35). */
@RunWith(RobolectricTestRunner::class)
class ScoreboardReplayTest {
    /**
     * Assigned only inside `live`; tests that open the scoreboard directly (sb23 and the refusal
     * test) must not read it, or the lateinit access throws.
     */
    private lateinit var account: PlatformServer.Account

    @After
    fun reset() = SetupScreen.resetProcessState()

    /** Signed in on [plan], the scoreboard opened for [sport] and live (go-live clicked), with its first play being recorded. */
    private fun live(plan: String = "pro", sport: Sport = Sport.VOLLEYBALL): ActivityController<ScoreboardActivity> {
        // The plan defaults to "pro"; sb33's three replay lengths and the unlocked rewindButton
        // are seen under this plan, while the refusal test uses startSignedIn's own default.
        val setup = SetupScreen.startSignedIn(plan)
        account = SetupScreen.platform.account(setup.get().tokenStore.token)
        val sb = ScoreboardScreen.open(setup, sport)
        // fastForwardButton is the go-live control here; goLiveButton is the gallery-recording
        // toggle used only by sb23.
        sb.get().binding.fastForwardButton.performClick()
        SetupScreen.idleUntil { sb.get().streamState == ScoreboardActivity.StreamState.LIVE }
        recorded(sb.get())
        return sb
    }

    /** A point for the home team ends the play; returns the clip it was cut into. */
    private fun point(a: ScoreboardActivity): File {
        // Calls the same helper `live` ends with before each score, so every point follows it.
        recorded(a)
        a.binding.scorePanels.homeIncrementButton.performClick()
        // `!!` fails the test with a NullPointerException when the score cut no clip.
        return a.replayManager.getLatestArchive()!!
    }

    /** Clicks instant replay; returns the replay on screen, which media3 rendered into replay_play. */
    private fun replay(a: ScoreboardActivity): File {
        a.binding.rewindButton.performClick()
        // idleUntil polls until the replay frame is visible, so the returned path is read only
        // after the replay has been set up.
        SetupScreen.idleUntil { a.binding.frameContainer.visibility == View.VISIBLE }
        // The parent-directory check inside `also` lets any replay helper call fail as soon as a
        // replay plays from somewhere other than cacheDir/replay_play.
        return File(shadowOf(a.binding.videoView).videoPath).also { assertEquals(File(a.cacheDir, "replay_play"), it.parentFile) }
    }

    /**
     * Compares against the latest toast only, which is why the expected texts carry running counts
     * such as "Bookmarked (2)" that differ from the previous toast.
     */
    private fun toast(text: String) = SetupScreen.idleUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Casts every child of statsLayout, so a child that is not a LinearLayout throws
     * ClassCastException.
     */
    private fun rows(a: ScoreboardActivity) = (0 until a.binding.statsLayout.childCount).map { a.binding.statsLayout.getChildAt(it) as LinearLayout }

    /** A bookmark row's buttons: play, tag, delete. */
    private fun buttons(row: LinearLayout) = (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<Button>()

    @Test
    fun sb23_recordsAnMp4ToTheGallery() = ScoreboardScreen.open(SetupScreen.start()).use { sb ->
        val a = sb.get()
        // Not signed in and not streaming: goLiveButton starts a local recording, and its label
        // switches to the stop_recording string.
        a.binding.goLiveButton.performClick()
        assertEquals(a.getString(R.string.stop_recording), a.binding.goLiveButton.text.toString())
        val file = a.currentRecordingFile!!
        // Waits until the encoder has written bytes, so the recording being stopped is not empty.
        SetupScreen.idleUntil { file.length() > 0 }
        a.binding.goLiveButton.performClick()
        toast("Recording saved: Movies/PlayCam/${file.name}")
        // `single()` fails on zero or several inserts; exactly one MediaStore row is expected for
        // the finished recording.
        val row = shadowOf(a.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.uri)
        assertEquals("Movies/PlayCam", row.contentValues.getAsString(MediaStore.Video.Media.RELATIVE_PATH))
        // Once copied into the gallery entry, the working file is gone.
        assertFalse(file.exists())
    }

    @Test
    fun sb24_buffersEachPlayIntoAGameThePickerAndEditorOpen() = live().use { sb ->
        val a = sb.get()
        val dir = a.replayManager.directory
        // While live, GameStorage exposes the buffer directory; after the stream stops it becomes
        // null.
        assertEquals(dir.absolutePath, GameStorage.recordingPath)
        assertEquals("● REC", a.binding.bufferStateChip.text.toString())
        val clip = point(a)
        assertEquals(dir, clip.parentFile)
        val meta = ClipStore.readMeta(clip)!!
        // After one home point in set 1 the clip's metadata reads home 1, away 0, team "home", set
        // 1.
        assertEquals(listOf(1, 0, "home", 1), listOf(meta.homeScore, meta.awayScore, meta.team, meta.set))
        // An empty JsonObject with the "pause_recording" action pauses the buffer through the
        // dispatch path, not through a button.
        a.dispatchAction(JsonObject(), "pause_recording")
        SetupScreen.idleUntil { a.binding.bufferStateChip.text.toString() == "⏸ Paused — tap to record" }
        // Tapping the paused chip resumes recording straight away.
        a.binding.bufferStateChip.performClick()
        assertEquals(RecordingState.RECORDING, a.replayManager.state)
        assertEquals("● REC", a.binding.bufferStateChip.text.toString())
        // For volleyball the discard button stays hidden; sb27 shows it for basketball.
        assertEquals(View.GONE, a.binding.fullscreenButton.visibility)
        // cancelRetryButton ends the stream, which clears the recording path.
        a.binding.cancelRetryButton.performClick()
        assertNull(GameStorage.recordingPath)
        val picker = Robolectric.buildActivity(GamePickerActivity::class.java).setup().get()
        val row = picker.binding.gameList.getChildAt(0)
        // The game's title comes from the default teams typed by ScoreboardScreen.open.
        assertEquals("Lions vs Tigers", row.findViewById<TextView>(R.id.gameTitle).text.toString())
        row.performClick()
        // Starts the editor with the intent the picker sent for that row; its clips are exactly
        // the one cut by the point.
        val editor = Robolectric.buildActivity(EditorActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        assertEquals(listOf(clip), editor.clips.map { it.file })
    }

    @Test
    fun sb25_savesAHighlightKeptForTheEditorAndMarkedOnThePlatform() = live().use { sb ->
        val a = sb.get()
        // retryButton saves a highlight without a point being scored.
        a.binding.retryButton.performClick()
        toast(a.getString(R.string.highlight_saved))
        val clip = a.bookmarkManager.listBookmarks().single().clips.single()
        assertTrue(ClipStore.readMeta(clip)!!.marked)
        // The platform receives exactly one mark, with action "keep".
        SetupScreen.idleUntil { account.marks.map { it.action } == listOf("keep") }
        // The highlight button is enabled again once the save has finished.
        assertTrue(a.binding.retryButton.isEnabled)
    }

    @Test
    fun sb26_sb34_bookmarksTheLastPlayAndDismissesTheSavedIndicator() = live().use { sb ->
        val a = sb.get()
        val clip = point(a)
        // Scoring a point shows the saved-file indicator.
        assertEquals(View.VISIBLE, a.binding.savedFileIndicator.visibility)
        // volumeButton bookmarks the last play; the toast counts saved plays.
        a.binding.volumeButton.performClick()
        toast("Bookmarked (1)")
        assertEquals(listOf(clip), a.bookmarkManager.listBookmarks().single().clips)
        a.binding.savedFileIndicator.performClick()
        assertEquals(View.GONE, a.binding.savedFileIndicator.visibility)
        // Dismissed, the indicator leaves the play in the buffer.
        a.binding.volumeButton.performClick()
        toast("Bookmarked (2)")
        // Both bookmarks hold the same clip, so `first()` matches whichever order listBookmarks
        // returns.
        assertEquals(listOf(clip), a.bookmarkManager.listBookmarks().first().clips)
    }

    @Test
    fun sb27_discardsThePlayBeingRecorded() = live(sport = Sport.BASKETBALL).use { sb ->
        val a = sb.get()
        val old = a.replayManager.currentFile!!
        assertEquals(View.VISIBLE, a.binding.fullscreenButton.visibility)
        // For basketball, fullscreenButton discards the play in progress: its file is deleted and
        // a new current file replaces it.
        a.binding.fullscreenButton.performClick()
        assertFalse(old.exists())
        assertNotEquals(old, a.replayManager.currentFile)
        toast("Clip discarded")
    }

    @Test
    fun sb28_sb29_sb30_replaysKeepsAndClosesTheLastPlay() = live().use { sb ->
        val a = sb.get()
        val clip = point(a)
        // Equal lengths show that the whole clip was rendered into the replay.
        assertEquals(clip.length(), replay(a).length())
        // Recording pauses while a replay is on screen.
        assertEquals(RecordingState.PAUSED, a.replayManager.state)
        // rightLabelView keeps the replayed play.
        a.binding.rightLabelView.performClick()
        toast("Kept (1)")
        // stopButton closes the replay and recording resumes.
        a.binding.stopButton.performClick()
        assertEquals(View.GONE, a.binding.frameContainer.visibility)
        assertEquals(RecordingState.RECORDING, a.replayManager.state)
        // ★ KEEP on a bookmark's replay keeps that bookmark's play.
        val other = point(a)
        a.binding.volumeButton.performClick()
        // The count continues from the keep: keeps and bookmarks share one counter, giving Kept
        // (1), Bookmarked (2), Kept (3).
        toast("Bookmarked (2)")
        // muteMicButton opens the bookmark list.
        a.binding.muteMicButton.performClick()
        SetupScreen.idleUntil { rows(a).size == 2 }
        // The first button of the first row plays that bookmark.
        buttons(rows(a).first())[0].performClick()
        SetupScreen.idleUntil { a.binding.videoView.visibility == View.VISIBLE }
        a.binding.rightLabelView.performClick()
        toast("Kept (3)")
        assertEquals(listOf(other), a.bookmarkManager.listBookmarks().first().clips)
    }

    @Test
    fun sb31_sb32_browsesTagsAndDeletesBookmarks() = live().use { sb ->
        val a = sb.get()
        point(a)
        a.binding.volumeButton.performClick()
        toast("Bookmarked (1)")
        // Opening the bookmark list also shows the frame and the log, and pauses recording.
        a.binding.muteMicButton.performClick()
        SetupScreen.idleUntil { a.binding.frameContainer.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, a.binding.logScroll.visibility)
        assertEquals(RecordingState.PAUSED, a.replayManager.state)
        // A lambda, so each call looks up the current single row again after the list changes.
        val buttons = { buttons(rows(a).single()) }
        buttons()[0].performClick()
        SetupScreen.idleUntil { a.binding.videoView.visibility == View.VISIBLE }
        // A bookmark's replay is rendered into the same replay_play directory as an instant
        // replay.
        assertEquals(File(a.cacheDir, "replay_play"), File(shadowOf(a.binding.videoView).videoPath).parentFile)
        // muteMicButton again leaves the player and returns to the list.
        a.binding.muteMicButton.performClick()
        SetupScreen.idleUntil { a.binding.logScroll.visibility == View.VISIBLE }
        // The second button tags the bookmark; its label's second child ends with the tag.
        buttons()[1].performClick()
        SetupScreen.idleUntil { (rows(a).single().getChildAt(1) as TextView).text.endsWith("★ great") }
        // The third button deletes it, leaving no bookmarks.
        buttons()[2].performClick()
        SetupScreen.idleUntil { a.bookmarkManager.listBookmarks().isEmpty() }
    }

    @Test
    fun sb33_choosesTheReplayLengthUpToThePlan() = live().use { sb ->
        val a = sb.get()
        val choices = (0 until a.binding.retryRow.childCount).map { a.binding.retryRow.getChildAt(it) as TextView }
        // The pro plan offers three replay lengths.
        assertEquals(listOf("5s", "8s", "12s"), choices.map { it.text.toString() })
        choices[2].performClick()
        // Choosing one selects only that choice.
        assertEquals(listOf(false, false, true), choices.map { it.isSelected })
        val clip = point(a)
        // A 20 s play: the replay is its last 12 s (the stand-in renders that share of its bytes).
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.absolutePath), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000")
        // Dropping the first 8 s of 20 keeps length − length·8/20 bytes; for a 2000-byte clip that
        // is 2000 − 800 = 1200, with integer division rounding the dropped share down.
        assertEquals(clip.length() - clip.length() * 8 / 20, replay(a).length())
    }

    @Test
    fun sb25_sb26_sb28_refusedBeforeAPlayAndOffThePlan() = ScoreboardScreen.open(SetupScreen.startSignedIn()).use { sb ->
        val a = sb.get()
        // Without going live, the highlight, bookmark and replay buttons each answer with a
        // refusal toast.
        a.binding.retryButton.performClick()
        toast("Not recording yet — tap ▶ to start")
        a.binding.volumeButton.performClick()
        toast("No play to bookmark yet")
        a.binding.rewindButton.performClick()
        // Under startSignedIn's default plan, replay is locked.
        toast(a.getString(R.string.pro_replay_locked))
        assertEquals(View.GONE, a.binding.frameContainer.visibility)
    }

    @Test
    fun sb35_evictingOldPlaysShowsTheNotice() = live().use { sb ->
        val a = sb.get()
        // This bookmarked clip is expected to survive eviction.
        val kept = point(a)
        a.binding.volumeButton.performClick()
        toast("Bookmarked (1)")
        a.replayManager.byteCapBytes = 1 // the buffer's storage is over its cap from here on
        // `first` is recorded after the cap is lowered, and the next point's clip pushes the
        // buffer into eviction.
        val first = point(a)
        point(a)
        toast(a.getString(R.string.archive_evicting))
        // The unbookmarked clip is evicted while the bookmarked one is left on disk.
        assertFalse(first.exists())
        assertTrue(kept.exists())
    }
}
