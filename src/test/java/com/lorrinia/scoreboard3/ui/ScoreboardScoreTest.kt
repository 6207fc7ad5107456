/*
 * Tests score keeping for each sport by clicking the scorePanels buttons and reading both the
 * panel's texts and the fields of scoreboardView, the overlay. The controller `c` is the only
 * state; the `a` and `p` getters read it again on each use, so they follow the new activity after
 * `reopen` closes the scoreboard and opens another one with the same sport. Most tests call
 * `reopen` in the middle to show that the score is restored rather than reset. `reset` closes any
 * open controller and resets process state after each test.
 */
package com.lorrinia.scoreboard3.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.sports.Sport
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Score keeping on the live scoreboard (SB1-SB10): the panel's buttons, the overlay, and the score kept over a reopen. */
@RunWith(RobolectricTestRunner::class)
class ScoreboardScoreTest {
    /**
     * Null until `open`; `reset` closes it only when a test got that far.
     */
    private var c: ActivityController<ScoreboardActivity>? = null
    /**
     * A getter rather than a stored value, so it returns the activity of the latest controller.
     */
    private val a get() = c!!.get()
    private val p get() = a.binding.scorePanels

    /**
     * Defaults to 3 sets; sb10 shows that a set count chosen in the settings dialog survives a
     * reopen.
     */
    private fun open(sport: Sport, sets: Int = 3) {
        c = ScoreboardScreen.open(SetupScreen.start(), sport, sets)
    }

    /** Leaves the scoreboard and opens it again from the setup screen, with the same teams and its set choice unchanged. */
    private fun reopen() {
        // Read before closing, since `open` then replaces `c`.
        val sport = a.sport
        c!!.close()
        open(sport)
    }

    /**
     * Repeats the whole sequence `times` times, so click(x, y, times = 3) clicks x, y, x, y, x, y.
     */
    private fun click(vararg views: View, times: Int = 1) = repeat(times) { views.forEach { it.performClick() } }

    private fun TextView.s() = text.toString()

    @After
    fun reset() {
        // Safe-call, because a test may fail before `open` assigned `c`.
        c?.close()
        SetupScreen.resetProcessState()
    }

    @Test
    fun sb1_runningScorePoints() {
        open(Sport.BASKETBALL)
        // Home +1 +2 +3 −1 = 5, and away +3 +2 +1 −1 = 5.
        click(p.rsHomePlus1, p.rsHomePlus2, p.rsHomePlus3, p.rsHomeMinus, p.rsAwayPlus3, p.rsAwayPlus2, p.rsAwayPlus1, p.rsAwayMinus)
        assertEquals("5", p.rsHomeScoreText.s())
        assertEquals("5", p.rsAwayScoreText.s())
        // For a running-score sport, the overlay's homeSets and awaySets fields carry the running
        // score.
        assertEquals(5, a.scoreboardView.homeSets)
        reopen()
        assertEquals("5", p.rsHomeScoreText.s())
        assertEquals(5, a.scoreboardView.awaySets)
    }

    @Test
    fun sb2_period() {
        open(Sport.BASKETBALL)
        // Four clicks from Q1 go Q2, Q3, Q4 and then OT; one minus goes back to Q4.
        click(p.rsPeriodPlus, times = 4)
        assertEquals("OT", p.rsPeriodText.s())
        click(p.rsPeriodMinus)
        reopen()
        assertEquals("Q4", p.rsPeriodText.s())
        assertEquals("Q4", a.scoreboardView.periodLabel)
    }

    @Test
    fun sb3_setSportPoints() {
        open(Sport.VOLLEYBALL)
        // 3 home points − 1 = 2, and the away point gives 1.
        click(p.homeIncrementButton, times = 3)
        click(p.homeDecrementButton, p.awayIncrementButton)
        reopen()
        assertEquals("2", p.homeScoreText.s())
        assertEquals("1", p.awayScoreText.s())
        assertArrayEquals(arrayOf("2"), a.scoreboardView.homeLabels)
        // Other teams typed on the setup screen start a new match.
        c!!.close()
        // New team names start a fresh match at 0.
        c = ScoreboardScreen.open(SetupScreen.start(), Sport.VOLLEYBALL, home = "Bears")
        assertEquals("0", p.homeScoreText.s())
    }

    @Test
    fun sb4_currentSet() {
        open(Sport.VOLLEYBALL)
        // A home point in set 1, then the next set, then an away point in set 2, so each side's
        // labels hold one entry per set reached.
        click(p.homeIncrementButton, p.currentSetIncrementButton, p.awayIncrementButton)
        reopen()
        assertEquals("SET 2/3", p.currentSetText.s())
        assertArrayEquals(arrayOf("1", "0"), a.scoreboardView.homeLabels)
        assertArrayEquals(arrayOf("0", "1"), a.scoreboardView.awayLabels)
        // Going back to set 1 shows that set's home point again.
        click(p.currentSetDecrementButton)
        assertEquals("1", p.homeScoreText.s())
    }

    @Test
    fun sb5_tennisPoints() {
        open(Sport.TENNIS)
        // Alternating points three times reaches 40–40.
        click(p.homePointPlusButton, p.awayPointPlusButton, times = 3)
        assertEquals("40", p.awayPointText.s())
        // A point at 40–40 gives the home side the advantage.
        click(p.homePointPlusButton)
        reopen()
        assertEquals("AD", p.homePointText.s())
        // The home labels are games in set 1 and then the point display.
        assertArrayEquals(arrayOf("0", "AD"), a.scoreboardView.homeLabels)
    }

    @Test
    fun sb6_tennisGames() {
        open(Sport.TENNIS)
        // Winning a game with the games buttons resets the point to 0: +1 +1 −1 leaves 1 home
        // game.
        click(p.homePointPlusButton, p.homeGamesPlusButton, p.homeGamesPlusButton, p.homeGamesMinusButton, p.awayGamesPlusButton)
        reopen()
        assertEquals("1", p.homeGamesText.s())
        assertEquals("1", p.awayGamesText.s())
        assertEquals("0", p.homePointText.s())
        assertArrayEquals(arrayOf("1", "0"), a.scoreboardView.awayLabels)
    }

    @Test
    fun sb7_tiebreakToggle() {
        open(Sport.TENNIS)
        // During a tiebreak, points count 1, 2, 3… rather than 15, 30, 40.
        click(p.tennisTiebreakButton)
        click(p.homePointPlusButton, times = 5)
        reopen()
        assertTrue(a.tiebreakActive)
        // Alpha 1 marks the tiebreak button active after the reopen.
        assertEquals(1f, p.tennisTiebreakButton.alpha)
        assertEquals("5", p.homePointText.s())
        // Turning the tiebreak off resets the points to 0.
        click(p.tennisTiebreakButton)
        assertEquals("0", p.homePointText.s())
        // The game ends the tiebreak: the next set's tiebreak opens at 0.
        click(p.tennisTiebreakButton, p.homeGamesPlusButton, p.tennisSetPlusButton, p.tennisTiebreakButton, p.tennisTiebreakButton)
        assertEquals("0", p.homePointText.s())
    }

    @Test
    fun sb8_baseballRuns() {
        open(Sport.BASEBALL)
        // 2 home runs − 1 = 1, and two away runs give 2.
        click(p.bbHomeRunsPlusButton, times = 2)
        click(p.bbHomeRunsMinusButton, p.bbAwayRunsPlusButton, p.bbAwayRunsPlusButton)
        reopen()
        assertEquals("1", p.bbHomeRunsText.s())
        assertEquals("2", p.bbAwayRunsText.s())
        assertEquals(2, a.scoreboardView.awayScore)
        // Baseball uses overlay layoutMode 1.
        assertEquals(1, a.scoreboardView.layoutMode)
    }

    @Test
    fun sb9_inningHalfAndCount() {
        open(Sport.BASEBALL)
        // Four clicks each stop at 3 balls, 2 strikes and 2 outs.
        click(p.bbBallsPlusButton, p.bbStrikesPlusButton, p.bbOutsPlusButton, times = 4)
        assertEquals(listOf("3", "2", "2"), listOf(p.bbBallsText.s(), p.bbStrikesText.s(), p.bbOutsText.s()))
        // Switching to the bottom half shows ▼ and resets the count.
        click(p.bbHalfButton)
        assertEquals("▼ 1", p.bbInningText.s())
        assertEquals("0", p.bbBallsText.s())
        // The next inning returns to the top half (▲ 2); the out added and removed leaves 0.
        click(p.bbInningPlusButton, p.bbBallsPlusButton, p.bbOutsPlusButton, p.bbOutsMinusButton)
        reopen()
        assertEquals("▲ 2", p.bbInningText.s())
        assertEquals("1", p.bbBallsText.s())
        assertEquals(listOf(2, true, 1, 0), listOf(a.scoreboardView.inning, a.scoreboardView.arrowUp, a.scoreboardView.balls, a.scoreboardView.outs))
    }

    /** The stream settings dialog's set choice, saved. */
    private fun chooseSets(label: String) {
        // Opens the settings dialog, whose set choice is found by its label text.
        a.binding.settingsButton.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Depth-first search for the first TextView with that text; when there is none it returns
        // null and the `!!` below fails the test.
        fun View.find(): View? = if (this is TextView && text.toString() == label) this
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }
        dialog.window!!.decorView.find()!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the saved choice is applied before the test reads the panel.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sb10_threeOrFiveSetsFromTheSettingsDialog() {
        open(Sport.VOLLEYBALL)
        click(p.homeIncrementButton)
        chooseSets("5 sets")
        // Four clicks from set 1 reach set 5 of 5.
        click(p.currentSetIncrementButton, times = 4)
        click(p.awayIncrementButton)
        assertEquals("SET 5/5", p.currentSetText.s())
        assertArrayEquals(arrayOf("0", "0", "0", "0", "1"), a.scoreboardView.awayLabels)
        click(p.currentSetDecrementButton)
        reopen()
        assertEquals("SET 4/5", p.currentSetText.s())
        // After the reopen at set 4, the labels cover sets 1 to 4, keeping set 1's home point.
        assertArrayEquals(arrayOf("1", "0", "0", "0"), a.scoreboardView.homeLabels)
        click(p.currentSetIncrementButton)
        // Moving forward to set 5 brings back the away point scored there.
        assertEquals("1", p.awayScoreText.s())
    }

    @Test
    fun setBoundsClampsAndTheSetCountShrinking() {
        open(Sport.TENNIS, sets = 5)
        // Minus at set 1, at 0 games and at 0 points stays put.
        click(p.tennisSetMinusButton, p.homeGamesMinusButton, p.homePointMinusButton)
        assertEquals(listOf("SET 1/5", "0", "0"), listOf(p.tennisSetText.s(), p.homeGamesText.s(), p.homePointText.s()))
        // Six clicks from set 1 stop at set 5.
        click(p.tennisSetPlusButton, times = 6)
        click(p.homeGamesPlusButton)
        assertEquals("SET 5/5", p.tennisSetText.s())
        chooseSets("3 sets")
        // Shrinking to 3 sets moves the current set to 3 and drops the game won in set 5, leaving
        // three zero entries.
        assertEquals("SET 3/3", p.tennisSetText.s())
        assertEquals("0", p.homeGamesText.s())
        assertArrayEquals(intArrayOf(0, 0, 0), a.homeScores)
    }

    @Test
    fun runningScoreClampsAtZeroAndSoccerHasNoTwoOrThree() {
        open(Sport.SOCCER)
        // Soccer hides the +2 and +3 buttons.
        assertEquals(View.GONE, p.rsHomePlus2.visibility)
        assertEquals(View.GONE, p.rsAwayPlus3.visibility)
        // Minus at 0 goals and at the first period changes nothing.
        click(p.rsHomeMinus, p.rsPeriodMinus)
        // Three clicks from the first period end at ET.
        click(p.rsPeriodPlus, times = 3)
        assertEquals(listOf("0", "ET"), listOf(p.rsHomeScoreText.s(), p.rsPeriodText.s()))
    }

    @Test
    fun deuceAdvantageAndTiebreakCounts() {
        open(Sport.TENNIS)
        click(p.homePointPlusButton, p.awayPointPlusButton, times = 3)
        // Two more away points end at 40–AD, and the game count stays 0 throughout.
        click(p.awayPointPlusButton, p.awayPointPlusButton)
        assertEquals(listOf("40", "AD"), listOf(p.homePointText.s(), p.awayPointText.s()))
        // Removing the advantage returns to deuce.
        click(p.awayPointMinusButton)
        assertEquals("40", p.awayPointText.s())
        click(p.tennisTiebreakButton)
        // Seven tiebreak points show 7 and award no game; home minus at 0 stays 0.
        click(p.awayPointPlusButton, times = 7)
        click(p.homePointMinusButton)
        assertEquals(listOf("0", "7"), listOf(p.homePointText.s(), p.awayPointText.s()))
        assertEquals("0", p.awayGamesText.s())
    }

    @Test
    fun beachTennisPointAtFortyTakesTheGame() {
        open(Sport.BEACH_TENNIS)
        click(p.awayPointPlusButton)
        // Beach tennis has no advantage: home goes 15, 30, 40, and the fourth point takes the
        // game, resetting both points to 0.
        click(p.homePointPlusButton, times = 4)
        assertEquals(listOf("1", "0", "0"), listOf(p.homeGamesText.s(), p.homePointText.s(), p.awayPointText.s()))
    }
}
