package com.lorrinia.scoreboard3.ui

import android.Manifest
import app.sports.Sport
import com.google.gson.JsonObject
import com.lorrinia.scoreboard3.ui.ScoreboardActivity.StreamState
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

/** The companion's actions reaching the scoreboard over the relay stand-in (SB20 remote level, SB22 remote go-live). */
@RunWith(RobolectricTestRunner::class)
class ScoreboardRemoteTest {
    private val relay = CompanionRelay()

    @Before
    fun pointAtRelay() {
        System.setProperty("playcam.relay_url", relay.url())
    }

    @After
    fun reset() {
        SetupScreen.resetProcessState()
        System.clearProperty("playcam.relay_url")
        relay.close()
    }

    private fun sendHandled(action: String, payload: JsonObject) {
        val seq = relay.send(action, payload)
        SetupScreen.idleUntil { relay.received().any { it["type"].asString == "ack" && it["ackId"]?.asLong == seq } }
    }

    /** Signed in on the free plan; the test's own call then gives the account the pro plan (companion remote). */
    private fun proSetup(): ActivityController<MainActivity> = SetupScreen.startSignedIn().also { c ->
        SetupScreen.platform.account(c.get().tokenStore.token).plan = "pro"
        c.pause().resume()
        SetupScreen.idleUntil { relay.received().any { it["type"].asString == "hello" } }
    }

    /** The setup screen paused as the scoreboard comes to the front, so the scoreboard alone takes the companion's actions. */
    @Test
    fun sb20_sb22_remoteLevelAndGoLiveWithResetReachTheOpenScoreboard() =
        ScoreboardScreen.open(proSetup().pause(), Sport.BASKETBALL).use { c ->
            val a = c.get()
            val p = a.binding.scorePanels
            p.rsHomePlus3.performClick()
            sendHandled("level", JsonObject().apply { addProperty("level", 2.2f) })
            assertEquals(2, a.zoomIndex)
            sendHandled("go_live", JsonObject().apply { addProperty("resetScore", true) })
            SetupScreen.idleUntil { a.streamState == StreamState.LIVE }
            assertEquals("0", p.rsHomeScoreText.text.toString())
        }

    @Test
    fun sb22_autoGoLiveExtrasStartTheScoreboardLive() {
        val setup = proSetup()
        sendHandled("go_live", JsonObject())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        Robolectric.buildActivity(ScoreboardActivity::class.java, shadowOf(setup.get()).nextStartedActivity).setup().use { c ->
            SetupScreen.idleUntil { c.get().streamState == StreamState.LIVE }
        }
    }
}
