/*
 * Robolectric tests drive the live scoreboard screen against the platform server held by
 * SetupScreen, and check what reaches the stream and the account. ScoreboardLive gathers the
 * shared steps: running the main looper's clock on, reading the signed-in account, going live and
 * waiting for recorded frames. Each test opens the setup screen and opens the scoreboard from it.
 * It then acts through the binding's buttons and polls with SetupScreen.idleUntil for the effect
 * on the screen or the account. A reset after every test keeps a sign-in, queued uploads or
 * changed flags from carrying into the next test.
 */
package com.lorrinia.scoreboard3.ui

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.lorrinia.scoreboard3.data.platform.AccountFeatures
import com.lorrinia.scoreboard3.data.platform.AssignmentOverlay
import com.lorrinia.scoreboard3.data.platform.AssignmentTeam
import com.lorrinia.scoreboard3.data.platform.AssignmentTeams
import com.lorrinia.scoreboard3.data.platform.CaptureSpec
import com.lorrinia.scoreboard3.data.platform.EventAssignment
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.editor.GamePickerActivity
import com.lorrinia.scoreboard3.ui.AdCreatives.sponsorBug
import com.lorrinia.scoreboard3.ui.ScoreboardLive.accountOf
import com.lorrinia.scoreboard3.ui.ScoreboardLive.goLive
import com.lorrinia.scoreboard3.ui.ScoreboardLive.recorded
import com.lorrinia.scoreboard3.ui.ScoreboardLive.settle
import com.lorrinia.scoreboard3.ui.ScoreboardActivity.StreamState
import com.pedro.encoder.input.gl.render.filters.`object`.ImageObjectFilterRender
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

/** Steps on the live scoreboard that its tests share (SB36-SB46). */
internal object ScoreboardLive {
    /** Runs the main looper's clock on by [ms] (the overlay redraw and the screen's timers are delayed tasks). */
    fun settle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The stand-in account [setup] is signed in to. */
    fun accountOf(setup: ActivityController<MainActivity>) = SetupScreen.platform.account(setup.get().tokenStore.token)

    /** Clicks the scoreboard's go-live button and waits until the stand-in platform's ingest took the stream. */
    fun goLive(a: ScoreboardActivity) {
        // Going live is the fast-forward button's click, and the state reaches LIVE only through
        // later asynchronous work, so the click is followed by a poll.
        a.binding.fastForwardButton.performClick()
        SetupScreen.idleUntil { a.streamState == StreamState.LIVE }
    }

    /** Waits until the play being recorded holds frames. */
    fun recorded(a: ScoreboardActivity) = SetupScreen.idleUntil { (a.replayManager.currentFile?.length() ?: 0) > 0 }
}

/** The scoreboard's overlay on the stream and its sync with the platform (SB36, SB41-SB43, SB45; SB44 in ScoreboardStreamTest). */
@RunWith(RobolectricTestRunner::class)
class ScoreboardSyncTest {
    /**
     * Runs after every test, whether it passed or failed, so process state set by one test does
     * not reach the next.
     */
    @After
    fun reset() = SetupScreen.resetProcessState()

    /**
     * The stream overlay is the image of the preview's filter. The cast throws if that filter is
     * another type, and the image can still be null before the first redraw, which is why callers
     * settle first and then use !!.
     */
    private fun overlay(a: ScoreboardActivity) = (a.binding.glPreview.filter as ImageObjectFilterRender).image

    /** The setup screen of a court camera: the account has a court assignment, which the screen has loaded (J26). */
    private fun court(assignment: EventAssignment) = SetupScreen.startSignedIn().also { setup ->
        accountOf(setup).assignment = assignment
        // Pausing and resuming makes the setup screen load the account again, so it sees the
        // assignment just set on it. The wait holds until the store records that this device has
        // been a court.
        setup.pause().resume()
        SetupScreen.idleUntil { EventAssignmentStore.hasEverBeenCourt(setup.get()) }
    }

    /**
     * Native graphics mode gives Bitmaps real pixels, so the colour search and sameAs compare
     * actual drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sb36_scoreOverlayOnTheStreamRedrawnOnScore() = SetupScreen.startSignedIn().use { setup ->
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            // The overlay redraw is a delayed task; without running the clock on, the image may
            // not exist yet.
            settle()
            val first = overlay(a)!!
            // The overlay covers the whole stream frame, not only the scoreboard's own size.
            assertEquals(a.streamWidth to a.streamHeight, first.width to first.height)
            // Copies every pixel, row by row with a stride of one width, so the team colours can
            // be searched as plain ints.
            val pixels = IntArray(first.width * first.height).also { first.getPixels(it, 0, first.width, 0, 0, first.width, first.height) }
            assertTrue(a.scoreboardView.homeColor in pixels && a.scoreboardView.awayColor in pixels)
            a.binding.scorePanels.homeIncrementButton.performClick()
            settle()
            // A home point must give a different bitmap once the redraw has run.
            assertFalse(overlay(a)!!.sameAs(first))
        }
    }

    /**
     * With AssignmentOverlay(true) on the court's assignment, the scoreboard stays shown until the
     * stream goes live and is hidden from then on.
     */
    @Test
    fun sb41_courtHidesTheScoreboardWhenGoingLive() =
        court(EventAssignment(overlay = AssignmentOverlay(true), updatedAt = "1")).use { setup ->
            ScoreboardScreen.open(setup).use { c ->
                val a = c.get()
                assertFalse(a.scoreboardView.scoreboardHidden)
                goLive(a)
                assertTrue(a.scoreboardView.scoreboardHidden)
            }
        }

    @Test
    fun sb43_courtAssignmentChangeAppliesTeamsAndCaptureSettings() =
        court(EventAssignment(updatedAt = "1")).use { setup ->
            ScoreboardScreen.open(setup).use { c ->
                val a = c.get()
                // An assignment without teams leaves the default names, the same Lions and Tigers
                // that sb42 sees on its uploaded game.
                assertEquals("Lions", a.scoreboardView.homeTeam)
                // updatedAt moves from "1" to "2", and the new assignment carries teams and
                // capture settings.
                accountOf(setup).assignment = EventAssignment(capture = CaptureSpec(1080, 60, 6000), updatedAt = "2",
                    teams = AssignmentTeams(AssignmentTeam("Sharks", "#00AA00"), AssignmentTeam("Jets", "#0000AA")))
                // Pausing and resuming the scoreboard makes it fetch the assignment again; the new
                // names arrive asynchronously, hence the poll.
                c.pause().resume()
                SetupScreen.idleUntil { a.scoreboardView.homeTeam == "Sharks" }
                assertEquals("Jets", a.scoreboardView.awayTeam)
                // The colour "#00AA00", read as an opaque ARGB int, is 0xFF00AA00.
                assertEquals(0xFF00AA00.toInt(), a.scoreboardView.homeColor)
                val prefs = a.getSharedPreferences("stream_prefs", 0)
                // CaptureSpec(1080, 60, 6000) is stored as the string "1080", 60 fps, and 6000 ×
                // 1000 = 6_000_000 for the bitrate.
                assertEquals(Triple("1080", 60, 6_000_000), Triple(prefs.getString("stream_res", null), prefs.getInt("stream_fps", 0), prefs.getInt("stream_bitrate", 0)))
            }
        }

    /**
     * The platform is out of reach while the highlight is saved and the stream ends; both go up when the network is back.
     * A highlight saved just before Stop, while the platform answers slowly, reaches it once.
     */
    @Test
    fun sb42_streamEndUploadsGameEventsAndMarks() = SetupScreen.startSignedIn().use { setup ->
        val account = accountOf(setup)
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            goLive(a)
            // Scoring while live posts one game event to the account, which the wait below checks.
            a.binding.scorePanels.homeIncrementButton.performClick()
            Thread.sleep(300) // the next play's clip gets its first frames
            SetupScreen.idleUntil { account.events.size == 1 }
            // The working token is kept so it can be put back once the platform is to be reachable
            // again.
            val token = a.tokenStore.token
            // The platform refuses an unknown token, which here makes it act as out of reach.
            a.tokenStore.token = "revoked"
            // The retry button saves the highlight, whose mark is posted with action "keep", and
            // the cancel-retry button ends the stream. Both posts are refused.
            a.binding.retryButton.performClick()
            a.binding.cancelRetryButton.performClick()
            // The refused game upload stays queued as a single file in files/game_uploads.
            SetupScreen.idleUntil { File(a.filesDir, "game_uploads").list()?.size == 1 }
            Thread.sleep(500) // the refused posts come back
            settle()
            // The refused mark never reached the account.
            assertTrue(account.marks.isEmpty())
            a.tokenStore.token = token
            // Firing onAvailable on each registered network callback tells the screen the network
            // is back, which sends what it queued.
            val network = shadowOf(a.getSystemService(ConnectivityManager::class.java))
            network.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            SetupScreen.idleUntil { account.games.size == 1 && account.marks.size == 1 }
            val game = account.games.single()
            // The uploaded game carries the default team names and the account's stream key.
            assertEquals(listOf("Lions", "Tigers", account.streamKey), listOf(game.homeTeam, game.awayTeam, game.streamKey))
            // One home point gives exactly one event with a score of 1 to 0.
            assertEquals(listOf(1 to 0), game.data.events.map { it.homeScore to it.awayScore })
            assertEquals("keep", account.marks.single().action)
            // A slow platform: Save highlight, then Stop at once, before the mark's post has come back (issue 22).
            goLive(a)
            // A clip with frames must exist before there is anything to save as a highlight.
            recorded(a)
            // Each platform answer now takes 1.5 s, so Stop follows Save before the mark's post
            // has come back.
            account.answerDelayMs = 1_500
            a.binding.retryButton.performClick()
            a.binding.cancelRetryButton.performClick()
            SetupScreen.idleUntil { account.marks.size == 2 }
            account.answerDelayMs = 0
            // pendingMarks empties once the mark's answer has been handled, and a second game
            // shows that the second stream ended.
            SetupScreen.idleUntil { account.games.size == 2 && a.pendingMarks.isEmpty() }
            Thread.sleep(300) // a second post of the mark would be answered by now
            // Two marks, one per stream, so the mark saved just before Stop was not posted a
            // second time.
            assertEquals(2, account.marks.size)
        }
    }

    /**
     * With wipeClipsOnNewStream set, going live again after a stream with an unsaved clip asks in
     * a dialog. Its neutral button opens the game picker, and the stream stays IDLE.
     */
    @Test
    fun sb45_savedGamesFromTheUnsavedClipsDialog() = SetupScreen.start().use { setup ->
        SetupScreen.signIn(setup) { it.features = AccountFeatures(wipeClipsOnNewStream = true) }
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            goLive(a)
            Thread.sleep(300) // the play's clip gets its first frames
            a.binding.scorePanels.homeIncrementButton.performClick()
            // Scoring and then the cancel-retry button ends the first stream, leaving its clip
            // unsaved.
            a.binding.cancelRetryButton.performClick()
            // The latest dialog is kept so the wait can tell when a new one has appeared.
            val before = ShadowDialog.getLatestDialog()
            a.binding.fastForwardButton.performClick()
            SetupScreen.idleUntil { ShadowDialog.getLatestDialog() !== before }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            SetupScreen.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
            assertEquals(GamePickerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertEquals(StreamState.IDLE, a.streamState)
        }
    }

    /**
     * Game and ad-impression uploads refused while live stay queued as one file each. They are
     * sent, and their folders emptied, only when the scoreboard opens again with a working token.
     */
    @Test
    fun uploadsRefusedByThePlatformStayQueuedUntilTheScreenOpensAgain() = SetupScreen.startSignedIn().use { setup ->
        val account = accountOf(setup)
        // A sponsor bug on the account gives the live stream an ad impression to report, which
        // feeds the ad_impressions queue.
        account.houseAds = listOf(sponsorBug())
        val token = setup.get().tokenStore.token
        val queues = listOf("game_uploads", "ad_impressions").map { File(setup.get().filesDir, it) }
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            SetupScreen.idleUntil { a.scoreboardView.sponsorBug != null }
            goLive(a)
            // A second of looper time while live gives the stream a game and an impression to
            // upload.
            settle(1000)
            a.tokenStore.token = "revoked"
            a.binding.cancelRetryButton.performClick()
            SetupScreen.idleUntil { queues.all { it.list()?.size == 1 } }
            // Gives the refused posts time to come back before the screen closes.
            Thread.sleep(500)
            settle()
        }
        // Nothing reached the account while its token was refused.
        assertEquals(0 to 0, account.games.size to account.impressions.size)
        setup.get().tokenStore.token = token
        // Opening the screen again with the real token drains both queues.
        ScoreboardScreen.open(setup).use {
            SetupScreen.idleUntil { account.games.size == 1 && account.impressions.size == 1 }
            SetupScreen.idleUntil { queues.all { it.list()?.isEmpty() == true } }
        }
    }
}
