/*
 * Drives EditorActivity's export paths end to end: the trimmed range, the current clip,
 * export-and-remove, the highlight queue, the format choice, saving to the gallery with progress,
 * and cancelling when the screen goes away. Helpers from EditorScreen write game folders of clips,
 * open the editor on a plan, pick an item from the format dialog and find timeline rows and cells.
 * gallery() returns the sink that receives what an export writes to MediaStore. The results are
 * compared byte for byte, so a trim of 250 to 750 on the slider shows up as bytes 250 to 750 of
 * the source clip. Completion is awaited through idleUntil on the editor's busy flag or its
 * duration cache.
 */
package com.lorrinia.scoreboard3.editor

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.media3.effect.Presentation
import app.editor.ExportResolution
import app.editor.VideoExporter
import com.lorrinia.scoreboard3.editor.EditorScreen.Clip
import com.lorrinia.scoreboard3.editor.EditorScreen.cell
import com.lorrinia.scoreboard3.editor.EditorScreen.choose
import com.lorrinia.scoreboard3.editor.EditorScreen.clipBytes
import com.lorrinia.scoreboard3.editor.EditorScreen.gallery
import com.lorrinia.scoreboard3.editor.EditorScreen.game
import com.lorrinia.scoreboard3.editor.EditorScreen.open
import com.lorrinia.scoreboard3.editor.EditorScreen.rows
import com.lorrinia.scoreboard3.ui.SetupScreen.idleUntil
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Export from the editor (E10-E17): the real media3 Transformer, its rendering step stood in, the copy in the gallery. */
@RunWith(RobolectricTestRunner::class)
class EditorExportTest {
    /** The editor on a paid plan with the clips' lengths loaded, [clip] playing in trim mode with IN/OUT at 25%/75%. */
    private fun trimmed(clip: Int, dir: File = game("Lions", "Tigers", Clip(), Clip(team = "away"), Clip())): EditorActivity {
        // The clips' lengths must be in durationCache before the slider values are set, or the
        // range could not be turned into milliseconds.
        val e = open("pro").get()
        idleUntil { e.durationCache.size == clipCount(dir) }
        rows(e)[clip].performClick()
        e.binding.trimEntryButton.performClick()
        e.binding.trimRange.values = listOf(250f, 750f)
        return e
    }

    /**
     * Counts only the .mp4 files, since a clip also has a .json beside it.
     */
    private fun clipCount(dir: File) = dir.listFiles { f -> f.name.endsWith(".mp4") }!!.size
    /**
     * Waits until the editor is no longer busy, then returns the latest toast, which reports how
     * the export ended.
     */
    private fun toastWhenDone(e: EditorActivity): String { idleUntil { !e.busy }; return ShadowToast.getTextOfLatestToast() }

    /** Export & remove (E13) of row [row] as [format] (0 Reel, 1 Landscape): long press, confirm, format; returns the toast. */
    private fun exportAndRemove(e: EditorActivity, row: Int, format: Int): String {
        // Selects the row, and a long press on export starts export-and-remove; the positive
        // button confirms the removal, the idle lets the format dialog appear, and choose picks
        // the format.
        rows(e)[row].performClick()
        assertTrue(e.binding.exportButton.performLongClick())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        choose(format)
        return toastWhenDone(e)
    }

    @Test
    fun e10_exportsTheTrimmedRange() {
        val dir = game("Lions", "Tigers", Clip(), Clip(team = "away"))
        val gallery = gallery()
        val e = trimmed(1, dir)
        // The trim panel's export takes only the IN to OUT range.
        e.binding.trimExportButton.performClick()
        choose(1)
        assertEquals("Saved to your gallery ✓", toastWhenDone(e))
        // The output holds bytes 250 to 750 of the second clip, and the trim panel closes
        // afterwards.
        assertArrayEquals(clipBytes(dir, 1).copyOfRange(250, 750), gallery.toByteArray())
        assertEquals(View.GONE, e.binding.trimPanel.visibility)
    }

    @Test
    fun e10_aRangeUnderHalfASecondIsRefused() {
        val e = trimmed(0)
        // A range of 40 thousandths of a 10 000 ms clip is 400 ms, under the half-second minimum,
        // so the format dialog never opens.
        e.binding.trimRange.values = listOf(250f, 290f)
        e.binding.trimExportButton.performClick()
        assertEquals("Too short — move OUT further from IN", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun e11_addsTheTrimmedRangeToTheHighlight() {
        val e = trimmed(1)
        e.binding.trimAddButton.performClick()
        assertEquals("Added to highlight (1)", ShadowToast.getTextOfLatestToast())
        // Worked example: 250 and 750 thousandths of a 10 000 ms clip give 2500 and 7500 ms,
        // stored under row 1; cell 4 of the row shows ✂ for a trimmed entry.
        assertEquals(2500L to 7500L, e.selectedClips[1])
        assertEquals("✂", cell(e, 1, 4).text.toString())
        assertEquals(View.GONE, e.binding.trimPanel.visibility)
    }

    @Test
    fun e12_exportsTheCurrentClipToTheGallery() {
        val dir = game("Lions", "Tigers", Clip(), Clip(team = "away"))
        val gallery = gallery()
        val e = open("pro").get()
        // With no clip tapped, the export only shows a toast.
        e.binding.exportButton.performClick()
        assertEquals("Tap a clip in the timeline first", ShadowToast.getTextOfLatestToast())
        rows(e)[1].performClick()
        e.binding.exportButton.performClick()
        choose(1)
        assertEquals("Saved to your gallery ✓", toastWhenDone(e))
        assertArrayEquals(clipBytes(dir, 1), gallery.toByteArray())
        // A plain export keeps the clip, so both rows are still there.
        assertEquals(2, rows(e).size)
    }

    @Test
    fun aPlanWithNoExportsThisMonthSeesTheLock() {
        game("Lions", "Tigers", Clip())
        // pro { copy(...) } keeps the pro features except for exportsPerMonth, set to 0; the
        // button carries a lock, and a click only shows a toast, with no dialog.
        val e = open("pro", EditorScreen.pro { copy(exportsPerMonth = 0) }).get()
        assertEquals("⬇ Export clip 🔒", e.binding.exportButton.text.toString())
        rows(e)[0].performClick()
        e.binding.exportButton.performClick()
        assertEquals("Exporting clips isn't included on your plan.", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aPlanThatWipesClipsRemovesTheExportedClip() {
        val dir = game("Lions", "Tigers", Clip(), Clip())
        gallery()
        // With wipeClipsOnNewStream on, even a plain export removes the clip; once row 1 goes, the
        // selection falls back to row 0.
        val e = open("pro", EditorScreen.pro { copy(wipeClipsOnNewStream = true) }).get()
        rows(e)[1].performClick()
        e.binding.exportButton.performClick()
        choose(1)
        assertEquals("Saved to gallery · removed from app ✓", toastWhenDone(e))
        assertEquals(1, clipCount(dir))
        assertEquals(0, e.currentIndex)
    }

    @Test
    fun e13_exportsThenRemovesTheClip() {
        val dir = game("Lions", "Tigers", Clip(), Clip(team = "away"), Clip(), Clip(team = "away"))
        val bytes = clipBytes(dir, 0)
        val gallery = gallery()
        val e = open("pro").get()
        // All four lengths must be cached first, because the queue summary below is worked out
        // from them.
        idleUntil { e.durationCache.size == clipCount(dir) }
        // Row 0, the Lions clip, goes with both its mp4 and its json, and the remaining rows shift
        // up to Tigers, Lions, Tigers.
        assertEquals("Saved to gallery · removed from app ✓", exportAndRemove(e, 0, 0))
        assertArrayEquals(bytes, gallery.toByteArray())
        assertFalse(File(dir, "play_1700000010000.mp4").exists() || File(dir, "play_1700000010000.json").exists())
        assertEquals(listOf("Tigers", "Lions", "Tigers"), rows(e).indices.map { cell(e, it, 1).text.toString() })

        // The highlight queue follows its clips when a clip between them is exported and removed.
        val (first, last) = clipBytes(dir, 0) to clipBytes(dir, 2)
        // Each gallery(item = n) takes the n-th gallery write: 2 is the next export and 3 the
        // highlight.
        gallery(item = 2)
        val highlight = gallery(item = 3)
        rows(e)[0].performClick()
        e.binding.trimEntryButton.performClick()
        e.binding.trimRange.values = listOf(250f, 750f)
        e.binding.trimAddButton.performClick()
        // Cell 4 of row 2 queues that whole clip; row 1, which lies between the two queued clips,
        // is then exported and removed.
        cell(e, 2, 4).performClick()
        assertEquals("Saved to gallery · removed from app ✓", exportAndRemove(e, 1, 0))
        // The queued clips are now rows 0 and 1, still shown as trimmed and as whole.
        assertEquals(listOf("✂", "✓"), rows(e).indices.map { cell(e, it, 4).text.toString() })
        // Worked example: row 0 trimmed from 2500 to 7500 ms gives 5 s, and the whole 10 s clip
        // brings the total to 0:15 over 2 clips.
        assertEquals("2" to "2 clips · 0:15", e.binding.highlightBadge.text.toString() to e.binding.queueSummary.text.toString())
        e.binding.highlightBarButton.performClick()
        choose(1)
        assertEquals("Saved to your gallery ✓", toastWhenDone(e))
        // The highlight joins the trimmed part of the first clip and all of the last one, in
        // timeline order.
        assertArrayEquals(first.copyOfRange(250, 750) + last, highlight.toByteArray())
    }

    @Test
    fun e13_theClipStaysWhenTheGalleryCannotTakeTheCopy() {
        val dir = game("Lions", "Tigers", Clip())
        gallery(full = true)
        val e = open("pro").get()
        assertEquals("Couldn't save to gallery", exportAndRemove(e, 0, 1))
        // The pending gallery row is deleted when the copy fails, and the clip and its row stay in
        // the app.
        assertEquals(1, shadowOf(e.contentResolver).deleteStatements.size) // the pending row
        assertEquals(1, clipCount(dir))
        assertEquals(1, rows(e).size)
    }

    @Test
    fun e14_buildsTheHighlightFromTheQueueInTimelineOrder() {
        val dir = game("Lions", "Tigers", Clip(), Clip(team = "away"), Clip())
        val gallery = gallery()
        val e = trimmed(2, dir)
        e.binding.highlightBarButton.performClick()
        // The queue is still empty here, so the highlight button only shows a toast; a highlight
        // needs at least two clips.
        assertEquals("Tap ＋ on at least 2 clips to build a highlight", ShadowToast.getTextOfLatestToast())
        e.binding.trimAddButton.performClick()
        // Row 0 is queued after row 2, yet the output starts with row 0, because the highlight
        // follows timeline order and not the order of adding.
        cell(e, 0, 4).performClick()
        e.binding.highlightBarButton.performClick()
        choose(1)
        assertEquals("Saved to your gallery ✓", toastWhenDone(e))
        assertArrayEquals(clipBytes(dir, 0) + clipBytes(dir, 2).copyOfRange(250, 750), gallery.toByteArray())
        // A finished highlight empties the queue and hides the badge.
        assertTrue(e.selectedClips.isEmpty())
        assertEquals(View.GONE, e.binding.highlightBadge.visibility)
    }

    @Test
    fun e15_reelOrLandscape() {
        val dir = game("Lions", "Tigers", Clip())
        val gallery = gallery()
        val e = open("pro").get()
        rows(e)[0].performClick()
        e.binding.exportButton.performClick()
        val items = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
        // The dialog lists Reel first and Landscape second, which are the indices choose takes.
        assertEquals(listOf("Reel (9:16, vertical)", "Landscape (16:9)"), (0 until items.count).map { items.getItem(it).toString() })
        choose(0)
        assertEquals("Saved to your gallery ✓", toastWhenDone(e))
        assertArrayEquals(clipBytes(dir, 0), gallery.toByteArray())
        // What the choice hands the Transformer: Reel reframes every item to 1080×1920; Landscape only forces a
        // re-encode (an identity effect) where the item is cut.
        val file = File(dir, "play_1700000010000.mp4")
        // buildEditedMediaItem is called directly: Reel's only video effect is a Presentation that
        // turns a 1920×1080 input into 1080×1920.
        val reel = VideoExporter.buildEditedMediaItem(file, ExportResolution.REEL, null, null).effects.videoEffects.single() as Presentation
        assertEquals(1080 to 1920, reel.configure(1920, 1080).let { it.width to it.height })
        // Landscape without a cut gets no effects; with 2500 to 7500 ms it gets one effect and a
        // clipping window of those bounds.
        assertTrue(VideoExporter.buildEditedMediaItem(file, ExportResolution.LANDSCAPE, null, null).effects.videoEffects.isEmpty())
        val cut = VideoExporter.buildEditedMediaItem(file, ExportResolution.LANDSCAPE, 2500L, 7500L)
        assertEquals(1, cut.effects.videoEffects.size)
        assertEquals(2500L to 7500L, cut.mediaItem.clippingConfiguration.let { it.startPositionMs to it.endPositionMs })
    }

    @Test
    fun e16_savesToMoviesPlayCamWithProgressWhileItRenders() {
        game("Lions", "Tigers", Clip())
        gallery()
        val e = open("pro").get()
        rows(e)[0].performClick()
        e.binding.exportButton.performClick()
        choose(1)
        // Right after the format choice the render is still running, so progress shows and the
        // export, play and trim buttons are disabled.
        assertEquals(View.VISIBLE, e.binding.exportProgress.visibility)
        assertFalse(e.binding.exportButton.isEnabled || e.binding.playPauseButton.isEnabled || e.binding.trimEntryButton.isEnabled)
        toastWhenDone(e)
        assertEquals(View.GONE, e.binding.exportProgress.visibility)
        assertTrue(e.binding.exportButton.isEnabled)
        val resolver = shadowOf(e.contentResolver)
        val row = resolver.insertStatements.single().contentValues
        // The display name must match PlayCam_ followed by a date-and-time pattern and .mp4, saved
        // under Movies/PlayCam as video/mp4.
        assertTrue(row.getAsString("_display_name"), row.getAsString("_display_name").matches(Regex("PlayCam_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4")))
        assertEquals("video/mp4" to "Movies/PlayCam", row.getAsString("mime_type") to row.getAsString("relative_path"))
        // The row is inserted with is_pending set to 1, and a single update sets it to 0 once the
        // bytes are in.
        assertEquals(1, row.getAsInteger("is_pending"))
        assertEquals(0, resolver.updateStatements.single().contentValues.getAsInteger("is_pending"))
        // No export_ file is left in the cache folder afterwards.
        assertTrue(e.cacheDir.list()!!.none { it.startsWith("export_") })
    }

    @Test
    fun e16_aClipThatCannotBeReadFailsTheExport() {
        val dir = game("Lions", "Tigers", Clip())
        val e = open("pro").get()
        rows(e)[0].performClick()
        // The clip is deleted after it was selected, so reading it fails and nothing is inserted
        // into MediaStore.
        File(dir, "play_1700000010000.mp4").delete()
        e.binding.exportButton.performClick()
        choose(1)
        assertEquals("Couldn't export the clip", toastWhenDone(e))
        assertTrue(shadowOf(e.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun e17_leavingPausesPlaybackAndCancelsTheExport() {
        game("Lions", "Tigers", Clip())
        val gallery = gallery()
        val controller = open("pro")
        val e = controller.get()
        rows(e)[0].performClick()
        // onPrepared is fired by hand so that the player counts as prepared before the export
        // begins.
        shadowOf(e.binding.editorPlayer).onPreparedListener.onPrepared(android.media.MediaPlayer())
        e.binding.exportButton.performClick()
        choose(1)
        // Pausing stops playback and sets the button back to ▶; stop and destroy then drop the
        // Transformer.
        controller.pause()
        assertFalse(e.binding.editorPlayer.isPlaying)
        assertEquals("▶", e.binding.playPauseButton.text.toString())
        controller.stop().destroy()
        assertNull(e.controller.transformer)
        // The sleep and the idle give any late completion time to run; the gallery stays empty and
        // no row is inserted, so the cancelled export wrote nothing.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, gallery.size())
        assertTrue(shadowOf(e.contentResolver).insertStatements.isEmpty())
    }
}
