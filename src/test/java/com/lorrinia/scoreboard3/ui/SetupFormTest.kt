/*
 * Robolectric tests that fill in the setup activity's match form through its view binding and
 * check what the user sees and what is saved in the "stream_prefs" shared preferences. Each test
 * gets a started, resumed activity from SetupScreen.start() and closes its controller with use.
 * Typing is done with setText and taps with performClick, and a dialog opened by a tap is fetched
 * with ShadowDialog.getLatestDialog after the main looper has run. Colour and sets values are read
 * back only after c.pause(), while the sport is read at once; the intro test advances the main
 * looper clock so delayed work runs.
 */
package com.lorrinia.scoreboard3.ui

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.lorrinia.playcam.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The setup screen's match form (J1-J7) and its intro (J28), started as the launcher does. */
@RunWith(RobolectricTestRunner::class)
class SetupFormTest {
    /**
     * Opens the file the form writes to, in mode 0 (private), so the assertions read exactly what
     * the activity stored.
     */
    private fun prefs(a: MainActivity) = a.getSharedPreferences("stream_prefs", 0)

    /**
     * Reads the solid fill of a view with a GradientDrawable background; any other background, or
     * a missing colour list, throws and fails the test.
     */
    private fun colorOf(v: View) = (v.background as GradientDrawable).color!!.defaultColor

    /**
     * Resolves the tint for the button's current drawable state, so a checked and an unchecked
     * toggle can give different colours; 0 if no state matches.
     */
    private fun fill(b: MaterialButton) = b.backgroundTintList!!.getColorForState(b.drawableState, 0)

    /**
     * Collects every SeekBar under v depth-first, in child order; a view that is neither a SeekBar
     * nor a group gives an empty list.
     */
    private fun seekBars(v: View): List<SeekBar> =
        if (v is SeekBar) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { seekBars(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun j1_teamNamesLivePreview() = SetupScreen.start().use { c ->
        val b = c.get().binding
        b.homeTeamInput.setText("Lions")
        assertEquals("Lions", b.homeTeamPreview.text.toString())
        // Whitespace-only input is expected to count as empty, so the preview falls back to
        // "Home".
        b.homeTeamInput.setText("  ")
        assertEquals("Home", b.homeTeamPreview.text.toString())
    }

    @Test
    fun j2_teamColourTypedAsHex() = SetupScreen.start().use { c ->
        val b = c.get().binding
        b.awayColorInput.setText("336699")
        // Hex without "#" is accepted and given full alpha: 0x336699 becomes 0xFF336699, which is
        // negative as an Int, hence toInt().
        assertEquals(0xFF336699.toInt(), colorOf(b.awayTeamPreview))
        assertEquals(0xFF336699.toInt(), colorOf(b.awayColorSwatch))
        // The colour reaches prefs only by the pause, and is stored as typed, without "#".
        c.pause()
        assertEquals("336699", prefs(c.get()).getString("away_team_color", null))
    }

    @Test
    fun badOrBlankColourFallsBackToTheTeamDefault() = SetupScreen.start().use { c ->
        val b = c.get().binding
        // "G" is not a hex digit, so this value is invalid and the home default is expected; the
        // empty away field below likewise gives the away default.
        b.homeColorInput.setText("#12345G")
        assertEquals(0xFF1565C0.toInt(), colorOf(b.homeTeamPreview))
        b.awayColorInput.setText("")
        assertEquals(0xFFC62828.toInt(), colorOf(b.awayTeamPreview))
    }

    @Test
    fun j3_colourPickerSliderAndOkWriteHex() = SetupScreen.start().use { c ->
        val b = c.get().binding
        b.homeColorSwatch.performClick()
        // Running the main looper lets the dialog opened by the tap show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Index 2 is the third SeekBar found depth-first, which the test uses as the brightness
        // bar.
        val brightness = seekBars(dialog.window!!.decorView)[2]
        val y = brightness.height / 2f
        // A down then an up at x = 0 on the bar's vertical middle put the thumb at the start, so
        // progress should become 0.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            brightness.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, y, 0))
        }
        assertEquals(0, brightness.progress)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With brightness 0 the result is expected to be black, written back with a leading "#".
        assertEquals("#000000", b.homeColorInput.text.toString())
        assertEquals(0xFF000000.toInt(), colorOf(b.homeTeamPreview))
    }

    @Test
    fun j4_pickSportHidesSetsForRunningScore() = SetupScreen.start().use { c ->
        val b = c.get().binding
        b.sportSelectButton.performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position 4 is the fifth entry of the sport list; the row view is taken from the adapter
        // to perform the click.
        list.performItemClick(list.adapter.getView(4, null, list), 4, 4)
        assertEquals("Basketball", b.sportSelectButton.text.toString())
        assertEquals(View.GONE, b.matchSetsToggleGroup.visibility)
        // Unlike the colour, the sport is expected in prefs without a pause.
        assertEquals("basketball", prefs(c.get()).getString("match_sport", null))
    }

    @Test
    fun j5_chooseFiveSetsForVolleyball() = SetupScreen.start().use { c ->
        val b = c.get().binding
        // The default sport is expected to show the sets toggle.
        assertEquals(View.VISIBLE, b.matchSetsToggleGroup.visibility)
        b.sets5Button.performClick()
        // getSetsCount reads the toggle, before anything is saved.
        assertEquals(5, c.get().getSetsCount())
        // The checked button shows: its fill differs from the unchecked one's, its text from its fill.
        assertNotEquals(fill(b.sets3Button), fill(b.sets5Button))
        assertNotEquals(b.sets5Button.currentTextColor, fill(b.sets5Button))
        c.pause()
        assertEquals(5, prefs(c.get()).getInt("match_sets", 0))
    }

    @Test
    fun j6_broadcastTitleAndDescriptionSavedAndRestored() {
        SetupScreen.start().use { c ->
            c.get().binding.liveTitleInput.setText("Final")
            c.get().binding.liveDescriptionInput.setText("Court 2")
            c.pause()
        }
        // A second launch must restore both fields from prefs and show the section open, since it
        // now has content; by default it is closed.
        SetupScreen.start().use { c ->
            val b = c.get().binding
            assertEquals("Final", b.liveTitleInput.text.toString())
            assertEquals("Court 2", b.liveDescriptionInput.text.toString())
            assertEquals(View.VISIBLE, b.broadcastDetailsBody.visibility)
        }
    }

    @Test
    fun j7_expandAndCollapseSection() = SetupScreen.start().use { c ->
        val b = c.get().binding
        assertEquals(View.GONE, b.broadcastDetailsBody.visibility)
        b.broadcastDetailsHeader.performClick()
        assertEquals(View.VISIBLE, b.broadcastDetailsBody.visibility)
        // While open, the header's content description is expected to end with the collapse text.
        assertTrue(b.broadcastDetailsHeader.contentDescription.endsWith(c.get().getString(R.string.section_collapse_cd)))
        b.broadcastDetailsHeader.performClick()
        assertEquals(View.GONE, b.broadcastDetailsBody.visibility)
    }

    @Test
    fun j28_wordmarkOverlayRemovedAfterIntro() = SetupScreen.start().use { c ->
        val content = c.get().findViewById<FrameLayout>(android.R.id.content)
        // Index 1: the overlay sits above the layout at index 0.
        val overlay = content.getChildAt(1) as FrameLayout
        assertTrue(overlay.getChildAt(0) is ImageView)
        // After 1.5 s of looper time the overlay is still present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(2, content.childCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        // By 3.5 s in total it is gone, so its removal falls between these two bounds.
        assertEquals(1, content.childCount)
    }
}
