package com.lorrinia.scoreboard3.editor

import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.editor.ClipStore
import com.lorrinia.scoreboard3.editor.EditorScreen.Clip
import com.lorrinia.scoreboard3.editor.EditorScreen.cell
import com.lorrinia.scoreboard3.editor.EditorScreen.game
import com.lorrinia.scoreboard3.editor.EditorScreen.open
import com.lorrinia.scoreboard3.editor.EditorScreen.rows
import com.lorrinia.scoreboard3.ui.SetupScreen.idleUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The clip editor's timeline, player, keep, queue and trim (E1-E9), opened from the game picker. */
@RunWith(RobolectricTestRunner::class)
class EditorPlaybackTest {
    private fun player(e: EditorActivity) = shadowOf(e.binding.editorPlayer)
    private fun filters(e: EditorActivity) = (0 until e.binding.filterBar.childCount).map { (e.binding.filterBar.getChildAt(it) as Button).text.toString() }
    private fun teams(e: EditorActivity) = rows(e).indices.map { cell(e, it, 1).text.toString() }
    private fun prepared(e: EditorActivity) = player(e).onPreparedListener.onPrepared(MediaPlayer())
    private fun played(e: EditorActivity, dir: File, index: Int) =
        assertEquals(Uri.fromFile(ClipStore.listClips(dir)[index].file).toString(), player(e).videoURIString)

    @Test
    fun e1_opensTheGameWithItsTeamsAndClipsBySet() {
        game("Lions", "Tigers", Clip(), Clip(team = "away", away = 1), Clip(set = 2, home = 2, away = 1))
        val e = open().get()
        assertEquals(listOf("All", "Lions", "Tigers"), filters(e))
        assertEquals(listOf("Lions", "Tigers", "Lions"), teams(e))
        assertEquals("2–1", cell(e, 2, 2).text.toString())
        val headers = (0 until e.binding.timeline.childCount).map { e.binding.timeline.getChildAt(it) }.filter { it !in rows(e) }
        assertEquals(listOf("SET 1", "SET 2"), headers.map { (it as TextView).text.toString() })
        assertEquals(View.GONE, e.binding.emptyState.visibility)
    }

    @Test
    fun e1_aGameWithoutClipsShowsTheEmptyState() {
        game("Lions", "Tigers")
        val e = open().get()
        assertEquals(View.VISIBLE, e.binding.emptyState.visibility)
        assertEquals(View.GONE, e.binding.timelineScroll.visibility)
    }

    @Test
    fun e2_clipDurationsLoadInTheBackground() {
        val dir = game("Lions", "Tigers", Clip(durationMs = 12_000), Clip(durationMs = 8_000))
        File(dir, "play_1700000030000.mp4").writeBytes(ByteArray(10)) // its length unreadable: 0, not retried
        val e = open().get()
        idleUntil { e.durationCache.size == 3 }
        assertEquals(mapOf("play_1700000010000.mp4" to 12_000L, "play_1700000020000.mp4" to 8_000L, "play_1700000030000.mp4" to 0L), e.durationCache)
    }

    @Test
    fun e3_filtersTheTimelineByTeam() {
        game("Lions", "Tigers", Clip(), Clip(team = "away"), Clip(), Clip(meta = false))
        val e = open().get()
        e.binding.filterBar.getChildAt(2).performClick()
        assertEquals(listOf("Tigers"), teams(e))
        assertEquals(1f, e.binding.filterBar.getChildAt(2).alpha)
        e.binding.filterBar.getChildAt(1).performClick()
        assertEquals(listOf("Lions", "Lions"), teams(e))
        e.binding.filterBar.getChildAt(0).performClick()
        assertEquals(listOf("Lions", "Tigers", "Lions", "Clip"), teams(e))
    }

    @Test
    fun e4_tappingAClipPlaysItWithItsScore() {
        val dir = game("Lions", "Tigers", Clip(), Clip(team = "away", away = 1), Clip(meta = false))
        val e = open().get()
        rows(e)[1].performClick()
        played(e, dir, 1)
        assertEquals("Lions 1 – 1 Tigers   ·   Set 1", e.binding.scoreOverlay.text.toString())
        prepared(e)
        assertTrue(e.binding.editorPlayer.isPlaying)
        assertEquals("⏸", e.binding.playPauseButton.text.toString())
        rows(e)[2].performClick()
        assertEquals("Clip 3 of 3", e.binding.scoreOverlay.text.toString())
    }

    @Test
    fun e5_playPauseStartsTheFirstClipThenToggles() {
        val dir = game("Lions", "Tigers", Clip(), Clip())
        val e = open().get()
        e.binding.playPauseButton.performClick()
        played(e, dir, 0)
        prepared(e)
        e.binding.playPauseButton.performClick()
        assertFalse(e.binding.editorPlayer.isPlaying)
        assertEquals("▶", e.binding.playPauseButton.text.toString())
        e.binding.playPauseButton.performClick()
        assertTrue(e.binding.editorPlayer.isPlaying)
        assertEquals("⏸", e.binding.playPauseButton.text.toString())
    }

    @Test
    fun e6_previousNextAndAutoAdvance() {
        val dir = game("Lions", "Tigers", Clip(), Clip(), Clip())
        val e = open().get()
        e.binding.prevButton.performClick()
        assertEquals(0, e.currentIndex)
        e.binding.nextButton.performClick()
        e.binding.nextButton.performClick()
        e.binding.nextButton.performClick()
        assertEquals(2, e.currentIndex)
        e.binding.prevButton.performClick()
        played(e, dir, 1)
        player(e).onCompletionListener.onCompletion(null)
        played(e, dir, 2)
        player(e).onCompletionListener.onCompletion(null)
        assertEquals(2, e.currentIndex)
        e.binding.prevButton.performClick()
        assertTrue(player(e).onErrorListener.onError(null, 1, 0))
        assertEquals(2, e.currentIndex)
    }

    @Test
    fun e7_keepsAndUnkeepsAClip() {
        val dir = game("Lions", "Tigers", Clip(), Clip(meta = false))
        val e = open("pro").get()
        cell(e, 0, 3).performClick()
        assertEquals("Kept ✓", ShadowToast.getTextOfLatestToast())
        assertTrue(ClipStore.listClips(dir)[0].meta!!.marked)
        assertEquals("★", cell(e, 0, 3).text.toString())
        cell(e, 0, 3).performClick()
        assertEquals("Removed keep", ShadowToast.getTextOfLatestToast())
        assertFalse(ClipStore.listClips(dir)[0].meta!!.marked)
        cell(e, 1, 3).performClick()
        assertEquals("This clip has no score info to keep", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePlansKeeperSlotsLimitKeepingButNotUnkeeping() {
        val dir = game("Lions", "Tigers", Clip(marked = true), Clip())
        val e = open("pro", EditorScreen.pro { copy(editorKeeperSlots = 1) }).get()
        cell(e, 1, 3).performClick()
        assertEquals("Your plan keeps 1 clips.", ShadowToast.getTextOfLatestToast())
        assertFalse(ClipStore.listClips(dir)[1].meta!!.marked)
        cell(e, 0, 3).performClick()
        assertEquals("Removed keep", ShadowToast.getTextOfLatestToast())
        cell(e, 1, 3).performClick()
        assertEquals("Kept ✓", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun e8_queuesClipsForAHighlightWithTheirLength() {
        game("Lions", "Tigers", Clip(durationMs = 100_000), Clip(durationMs = 20_000), Clip(durationMs = 90_000))
        val e = open("pro").get()
        idleUntil { e.durationCache.size == 3 }
        cell(e, 2, 4).performClick()
        cell(e, 1, 4).performClick()
        assertEquals("2", e.binding.highlightBadge.text.toString())
        assertEquals("2 clips · 1:50", e.binding.queueSummary.text.toString())
        assertEquals("✓", cell(e, 2, 4).text.toString())
        cell(e, 1, 4).performClick()
        cell(e, 0, 4).performClick()
        assertEquals("2 clips · 3:10  ⚠ over 3 min", e.binding.queueSummary.text.toString())
        cell(e, 0, 4).performClick()
        cell(e, 2, 4).performClick()
        assertEquals(View.GONE, e.binding.highlightBadge.visibility)
        assertEquals(View.GONE, e.binding.queueSummary.visibility)
    }

    @Test
    fun e9_trimModeSetsInAndOutLoopsAndCancels() {
        game("Lions", "Tigers", Clip(), Clip())
        val e = open("pro").get()
        idleUntil { e.durationCache.size == 2 }
        e.binding.trimEntryButton.performClick()
        assertEquals("Tap a clip to trim first", ShadowToast.getTextOfLatestToast())
        rows(e)[1].performClick()
        e.binding.trimEntryButton.performClick()
        assertEquals(View.VISIBLE, e.binding.trimPanel.visibility)
        assertEquals(View.GONE, e.binding.trimEntryButton.visibility)
        assertEquals("IN 0:00   ·   OUT 0:10   ·   0:10", e.binding.trimReadout.text.toString())
        e.binding.trimRange.values = listOf(250f, 750f)
        assertEquals("IN 0:02   ·   OUT 0:07   ·   0:05", e.binding.trimReadout.text.toString())
        e.binding.playPauseButton.performClick() // from IN
        assertEquals(2500, e.binding.editorPlayer.currentPosition)
        e.binding.editorPlayer.seekTo(7500)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)) // stops at OUT
        assertFalse(e.binding.editorPlayer.isPlaying)
        assertEquals(750, e.binding.trimPlayhead.progress)
        player(e).onCompletionListener.onCompletion(null) // no advance while trimming
        assertEquals(1, e.currentIndex)
        e.binding.trimCancelButton.performClick()
        assertEquals(View.GONE, e.binding.trimPanel.visibility)
        assertEquals(View.VISIBLE, e.binding.trimEntryButton.visibility)
        assertEquals(null, e.inPoint)
    }

    @Test
    fun aFreeAccountSeesTheEditorLocks() {
        game("Lions", "Tigers", Clip(), Clip())
        val e = open("free").get()
        assertEquals("⬇ Export clip 🔒", e.binding.exportButton.text.toString())
        assertEquals("✂ Make highlight 🔒", e.binding.highlightBarButton.text.toString())
        assertEquals("✂ Trim this clip 🔒", e.binding.trimEntryButton.text.toString())
        assertEquals(View.GONE, e.binding.trimAddButton.visibility)
        assertEquals(4, rows(e)[0].childCount) // no queue glyph
        rows(e)[0].performClick()
        e.binding.exportButton.performClick()
        assertEquals("Exporting clips isn't included on your plan.", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        e.binding.exportButton.performLongClick()
        assertEquals("Exporting clips isn't included on your plan.", ShadowToast.getTextOfLatestToast())
        e.binding.highlightBarButton.performClick()
        assertEquals("Highlights aren't included on your plan.", ShadowToast.getTextOfLatestToast())
        e.binding.trimEntryButton.performClick()
        assertEquals("Trimming isn't included on your plan.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, e.binding.trimPanel.visibility)
    }
}
