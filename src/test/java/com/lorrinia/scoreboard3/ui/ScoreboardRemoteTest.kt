package com.lorrinia.scoreboard3.ui

import android.Manifest
import androidx.startup.InitializationProvider
import app.sports.Sport
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorrinia.scoreboard3.ui.ScoreboardActivity.StreamState
import com.lorrinia.scoreboard3.ui.ScoreboardLive.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.CompanionRelay

/**
 * The companion remote on the scoreboard over the relay stand-in: LiveSession with the scoreboard as its controller (SB46),
 * remote go-live (SB22).
 */
@RunWith(RobolectricTestRunner::class)
class ScoreboardRemoteTest {
    private val relay = CompanionRelay()

    @Before
    fun pointAtRelay() {
        System.setProperty("playcam.relay_url", relay.url())
        // Android creates the manifest's providers as the process starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, RuntimeEnvironment.getApplication().packageName + ".androidx-startup")
    }

    @After
    fun reset() {
        SetupScreen.resetProcessState()
        System.clearProperty("playcam.relay_url")
        relay.close()
    }

    /** Sends [action] and waits until the device acknowledged it (it acks once the action was handled). */
    private fun handled(action: String, payload: String = "{}") {
        val seq = relay.send(action, JsonParser.parseString(payload).asJsonObject)
        SetupScreen.idleUntil { relay.received().any { it["type"].asString == "ack" && it["ackId"]?.asLong == seq } }
    }

    private fun statuses() = relay.received().filter { it["type"].asString == "status" }.map { it["payload"].asJsonObject }

    private fun JsonObject.homeSet1() = getAsJsonObject("score")?.getAsJsonArray("home")?.get(0)?.asInt

    @Test
    fun sb46_companionFollowsAndControlsTheScoreboardUntilTheAppLeavesTheForeground() = proSetup().use { setup ->
        // The relay connected from the setup screen (J24); the scoreboard takes over as the session's controller.
        val c = ScoreboardScreen.open(setup)
        val a = c.get()
        a.binding.scorePanels.homeIncrementButton.performClick()
        SetupScreen.idleUntil { statuses().any { it.homeSet1() == 1 } }
        handled("snapshot", """{"score": {"home": [5, 0, 0], "away": [3, 0, 0]}}""")
        assertEquals("5" to "3", a.binding.scorePanels.homeScoreText.text.toString() to a.binding.scorePanels.awayScoreText.text.toString())
        handled("level", """{"level": 2}""")
        assertEquals(2f, a.zoomLevels[a.zoomIndex])
        handled("go_live")
        SetupScreen.idleUntil { a.streamState == StreamState.LIVE }
        handled("stop_live")
        assertEquals(StreamState.IDLE, a.streamState)
        c.pause().stop()
        setup.pause().stop()
        settle(1000)
        SetupScreen.idleUntil { relay.connectedDevices() == 0 }
        c.destroy()
        Unit
    }

    /** Signed in on the pro plan (companion remote; the test's own call), with the relay connected. */
    private fun proSetup(): ActivityController<MainActivity> = SetupScreen.startSignedIn("pro").also {
        SetupScreen.idleUntil { relay.received().any { it["type"].asString == "hello" } }
    }

    /** The setup screen paused as the scoreboard comes to the front, so the scoreboard alone takes the companion's actions. */
    @Test
    fun sb22_remoteGoLiveWithResetReachesTheOpenScoreboard() =
        ScoreboardScreen.open(proSetup().pause(), Sport.BASKETBALL).use { c ->
            val a = c.get()
            val p = a.binding.scorePanels
            p.rsHomePlus3.performClick()
            handled("go_live", """{"resetScore": true}""")
            SetupScreen.idleUntil { a.streamState == StreamState.LIVE }
            assertEquals("0", p.rsHomeScoreText.text.toString())
        }

    @Test
    fun sb22_autoGoLiveExtrasStartTheScoreboardLive() {
        val setup = proSetup()
        handled("go_live")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        Robolectric.buildActivity(ScoreboardActivity::class.java, shadowOf(setup.get()).nextStartedActivity).setup().use { c ->
            SetupScreen.idleUntil { c.get().streamState == StreamState.LIVE }
        }
    }
}
