/*
 * Tests of the scoreboard keeping a court box's score in step in managed-event mode. open() sends
 * a managed-event link to the setup screen and lets its go-live button open the scoreboard for
 * volleyball. The box's HTTP API is then used directly, as another device on the court would use
 * it. The tests cover a point pushed to the box, a change made on the box and polled back, and a
 * box that never answers.
 */
package com.lorrinia.scoreboard3.ui

import android.net.Uri
import android.os.Looper
import app.sports.Sport
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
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
import standin.StandIns

/** SB11: the scoreboard in managed-event mode keeps the court box's score in step (push, echo, poll). */
@RunWith(RobolectricTestRunner::class)
class ScoreboardBoxSyncTest {
    /**
     * A fresh court name for each test instance, so no earlier test's score on the shared box can
     * leak in.
     */
    private val court = "court${System.nanoTime()}"
    private lateinit var c: ActivityController<ScoreboardActivity>
    private val a get() = c.get()
    private val p get() = a.binding.scorePanels
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** The scoreboard opened by the setup screen's go-live button after a managed-event link publishing to [host]. */
    private fun open(host: String) {
        // Referenced on its own so the shared box is in place before the link points the
        // scoreboard at it.
        StandIns.box
        val link = Uri.parse("playcam://event?publish=" + Uri.encode("rtmp://$host/$court") + "&name=Finals")
        c = ScoreboardScreen.open(SetupScreen.start(link), Sport.VOLLEYBALL)
    }

    /** The box's API as the court's other devices use it: GET, or POST [body]; returns the score it keeps. */
    private fun box(body: JsonObject? = null): JsonObject? {
        val http = URL("http://127.0.0.1:${StandIns.box.httpPort()}/api/score/$court").openConnection() as HttpURLConnection
        // With a body, the request becomes a POST. Without one, it stays a GET and only reads the
        // stored score.
        if (body != null) http.apply { doOutput = true; requestMethod = "POST" }.outputStream.write(body.toString().toByteArray())
        return JsonParser.parseString(http.inputStream.reader().readText()).asJsonObject.getAsJsonObject("score")
    }

    private fun home() = p.homeScoreText.text.toString()

    /**
     * The controller is lateinit, so every test must call open() before this runs.
     */
    @After
    fun reset() {
        c.close()
        SetupScreen.resetProcessState()
    }

    @Test
    fun sb11_scoreGoesToTheBoxAndTheBoxStateComesBack() {
        open("127.0.0.1")
        SetupScreen.idleUntil { a.everAnswered }
        p.homeIncrementButton.performClick()
        SetupScreen.idleUntil { a.pendingRequests.get() == 0 }
        assertEquals("SCORE → BOX", a.binding.centerLabelView.text.toString())
        assertEquals(1, box()!!.getAsJsonArray("home")[0].asInt)
        // Another device sets home 7, away 2 on the box. The scoreboard has to learn of it by
        // polling.
        box(JsonObject().apply { add("score", JsonParser.parseString("""{"home":[7,0,0],"away":[2,0,0],"currentSet":0}""")) })
        // Advances the main looper two seconds so the next poll is scheduled and runs.
        looper.idleFor(Duration.ofSeconds(2))
        SetupScreen.idleUntil { home() == "7" }
        assertEquals("2", p.awayScoreText.text.toString())
        assertEquals("7", a.scoreboardView.homeLabels[0])
        assertEquals(0, a.consecutiveFailures)
    }

    @Test
    fun sb11_anEchoOfAnOlderPushDoesNotUndoANewerPoint() {
        open("127.0.0.1")
        SetupScreen.idleUntil { a.everAnswered }
        p.homeIncrementButton.performClick()
        p.homeIncrementButton.performClick()
        // Runs the main looper one task at a time while posts are pending. After each step the
        // display must still read 2, even if the box's reply to the first push says 1.
        val end = System.currentTimeMillis() + 10_000
        while (a.pendingRequests.get() > 0) {
            check(System.currentTimeMillis() < end) { "timed out" }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            assertEquals("2", home())
        }
        assertEquals(2, box()!!.getAsJsonArray("home")[0].asInt)
    }

    @Test
    fun sb11_aBoxThatDoesNotAnswer() {
        // Nothing listens on this loopback address's port 80.
        open("127.0.0.2")
        // The first poll fails. A point scored afterwards still counts locally but is reported as
        // not sent.
        SetupScreen.idleUntil { a.consecutiveFailures == 1 }
        p.homeIncrementButton.performClick()
        SetupScreen.idleUntil { a.pendingRequests.get() == 0 }
        assertEquals("SCORE NOT SENT", a.binding.centerLabelView.text.toString())
        assertEquals("1", home())
        // Two seconds later a second failure, with no answer ever received, changes the label to
        // suggest checking the address.
        looper.idleFor(Duration.ofSeconds(2))
        SetupScreen.idleUntil { a.consecutiveFailures == 2 }
        assertEquals("BOX NEVER ANSWERED — CHECK ADDRESS", a.binding.centerLabelView.text.toString())
        assertFalse(a.everAnswered)
        assertTrue(a.managedNode)
    }
}
