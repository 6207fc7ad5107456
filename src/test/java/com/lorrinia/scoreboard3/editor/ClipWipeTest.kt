/*
 * Checks that on a plan with wipeClipsOnNewStream, starting a stream from the scoreboard first
 * asks for confirmation, counting the clips that are not kept. Once the user confirms, those clips
 * are deleted across every game folder, while a marked clip stays. EditorScreen.game writes the
 * game folders, SetupScreen signs in with the chosen plan and features, and ScoreboardScreen opens
 * the board from the setup screen. reset clears process-wide state after each test, so a signed-in
 * plan cannot carry into the next one.
 */
package com.lorrinia.scoreboard3.editor

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.editor.EditorScreen.Clip
import com.lorrinia.scoreboard3.editor.EditorScreen.game
import com.lorrinia.scoreboard3.ui.ScoreboardScreen
import com.lorrinia.scoreboard3.ui.SetupScreen
import com.lorrinia.scoreboard3.ui.SetupScreen.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** R2: on a plan that clears unsaved clips, going live asks first, then wipes every game's unkept clips (AppUtils). */
@RunWith(RobolectricTestRunner::class)
class ClipWipeTest {
    @After
    fun reset() = SetupScreen.resetProcessState()

    /**
     * Gives the message text of the newest dialog, or null when there is none or it is not an
     * AlertDialog, so the idleUntil below can poll it safely.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun r2_unkeptClipsAreWipedBeforeANewStream() {
        // The first game has one marked clip and one unmarked, and the second has a single
        // unmarked clip with a later start, so two clips are due to go.
        val kept = game("Lions", "Tigers", Clip(marked = true), Clip())
        val gone = game("Bears", "Wolves", Clip(), start = 1_700_100_000_000)
        val setup = SetupScreen.start()
        SetupScreen.signIn(setup) { it.plan = "pro"; it.features = EditorScreen.pro { copy(wipeClipsOnNewStream = true) } }
        val board = ScoreboardScreen.open(setup).get()
        // Clicking fastForwardButton is what brings up the confirmation in this flow.
        board.findViewById<View>(R.id.fastForwardButton).performClick()
        idleUntil { message()?.startsWith("Your plan clears") == true }
        assertEquals("Your plan clears unsaved clips when a new stream starts. 2 clip(s) not kept (★) will be deleted.", message())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The toast's count matches the dialog's: one unmarked clip from each game.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Removed 2 unsaved clip(s)" }
        // The second game's folder is gone altogether once its only clip is wiped.
        assertFalse(gone.exists())
        assertEquals(listOf("play_1700000010000.mp4"), kept.list()!!.filter { it.endsWith(".mp4") })
    }
}
