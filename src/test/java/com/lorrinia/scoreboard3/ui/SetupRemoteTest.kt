package com.lorrinia.scoreboard3.ui

import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import session.LiveSession
import standin.CompanionRelay

/** The companion remote's "go live" reaching the setup screen (J24): LiveSession + MainActivityRemoteHandler over the relay. */
@RunWith(RobolectricTestRunner::class)
class SetupRemoteTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own relay.
     */
    private val relay = CompanionRelay()

    @Before
    fun pointAtRelay() {
        // Set before the screen starts, so the app's remote connection goes to this relay.
        System.setProperty("playcam.relay_url", relay.url())
    }

    @After
    fun reset() {
        SetupScreen.resetProcessState()
        System.clearProperty("playcam.relay_url")
        // Closed last, once resetProcessState has disconnected the app's session.
        relay.close()
    }

    /**
     * go_live payload {"resetScore": reset}; true is expected to add the auto-go-live-reset extra.
     */
    private fun resetScore(reset: Boolean) = JsonObject().apply { addProperty("resetScore", reset) }

    /** Sends [action] and waits until the device acknowledged it (it acks once the action was handled). */
    private fun sendHandled(action: String, payload: JsonObject) {
        val seq = relay.send(action, payload)
        // The device's ack carries the sequence number returned by send as ackId, so this waits
        // for this very command, not for an earlier ack.
        SetupScreen.idleUntil { relay.received().any { it["type"].asString == "ack" && it["ackId"]?.asLong == seq } }
    }

    /** Signed in, on the free plan first; then the test's own call gives the account the pro plan (companion remote). */
    private fun proScreen(): ActivityController<MainActivity> = SetupScreen.startSignedIn().also { c ->
        assertNull(LiveSession.listener)
        // On the free plan there is no remote listener and no device on the relay yet.
        assertEquals(0, relay.connectedDevices())
        SetupScreen.platform.account(c.get().tokenStore.token).plan = "pro"
        c.pause().resume()
        // After the resume, the device's hello shows the app reloaded the pro account and joined
        // the relay.
        SetupScreen.idleUntil { relay.received().any { it["type"].asString == "hello" } }
    }

    @Test
    fun j24_remoteGoLiveStartsTheScoreboard() = proScreen().use { c ->
        val a = c.get()
        a.binding.homeTeamInput.setText("Lions")
        val hello = relay.received().first()
        // The hello is expected to carry the stream key saved under "server_rtmp_key".
        assertEquals(a.getSharedPreferences("stream_prefs", 0).getString("server_rtmp_key", null), hello["payload"].asJsonObject["streamKey"].asString)
        sendHandled("go_live", resetScore(true))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(ScoreboardActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("extra_auto_go_live", false))
        assertTrue(started.getBooleanExtra("extra_auto_go_live_reset", false))
        assertEquals("Lions", started.getStringExtra("extra_home_team_name"))
    }

    @Test
    fun j24_remoteGoLiveIgnoredWhileLive() = proScreen().use { c ->
        ScoreboardActivity.backPressEnabled = true
        sendHandled("go_live", resetScore(false))
        assertNull(shadowOf(c.get()).nextStartedActivity)
    }
}
