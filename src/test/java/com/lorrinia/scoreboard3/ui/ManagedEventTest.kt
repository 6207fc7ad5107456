package com.lorrinia.scoreboard3.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.scoreboard.handlers.ManagedEventNetworkCheckRunnable
import app.sports.Sport
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import java.util.concurrent.CompletableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import standin.StandIns

/** The managed-event screen (M1-M9), opened by its explicit intent once a court link put the setup screen in managed-event mode. */
@RunWith(RobolectricTestRunner::class)
class ManagedEventTest {
    /**
     * The Robolectric application, used here for permission grants, the "managed_event"
     * preferences and system-service shadows.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single box shared by all tests. Its RTMP port builds the publish URL, and its streamBytes
     * counter shows whether video arrived.
     */
    private val box = StandIns.box
    /**
     * The last path segment names the court. The m4 and m5 tests derive the expected court-2 URL
     * by replacing "court1" in this string.
     */
    private val court1 = "rtmp://127.0.0.1:${box.rtmpPort()}/court1"

    /**
     * Runs after each test, because the managed-event link in open() changes state that outlives
     * the activity.
     */
    @After
    fun reset() = SetupScreen.resetProcessState()

    /**
     * Order matters. The link is handled first, so the activity starts in managed-event mode.
     * Permissions are granted before setup(), so onCreate finds them. Passing grant = false leaves
     * the permission request for m1 to inspect.
     */
    private fun open(sport: Sport = Sport.VOLLEYBALL, publish: String = court1, grant: Boolean = true): ActivityController<ManagedEventActivity> {
        // The publish URL is encoded because it may carry its own query, as in "/live?r=court9".
        // Unencoded, that "?" and "=" would split the link's query.
        SetupScreen.start(Uri.parse("playcam://event?publish=" + Uri.encode(publish) + "&name=Finals")).close()
        if (grant) shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        // The sport is passed by its id under "extra_sport". The screen picks its score panels
        // from it.
        val intent = Intent(app, ManagedEventActivity::class.java).putExtra("extra_sport", sport.id)
        return Robolectric.buildActivity(ManagedEventActivity::class.java, intent).setup()
    }

    /**
     * Returns only once the activity reports connected, so LIVE-state assertions after it do not
     * race the RTMP handshake.
     */
    private fun ActivityController<ManagedEventActivity>.goLive() {
        get().binding.publishButton.performClick()
        SetupScreen.idleUntil { get().connected }
    }

    /** Clicks [views], waits for the box's replies to be applied, and returns the score the box keeps for [court]. */
    private fun ActivityController<ManagedEventActivity>.tap(vararg views: View, court: String = "court1"): JsonObject {
        // Clicks run in the order given. Each one may queue a score post on the activity's
        // executor.
        views.forEach { it.performClick() }
        get().executor.submit(Runnable {}).get()
        shadowOf(Looper.getMainLooper()).idle()
        // The box wraps its state in a "score" object. That inner object is returned for the
        // caller to check field by field.
        return JsonParser.parseString(URL("http://127.0.0.1/api/score/$court").readText()).asJsonObject.getAsJsonObject("score")
    }

    private val TextView.str get() = text.toString()

    @Test
    fun m1_cameraPreviewOnceCameraAndMicAreGranted() {
        val c = open(grant = false)
        val a = c.get()
        val asked = shadowOf(a).lastRequestedPermission
        // The test pins the request code the activity uses. The same code is passed back into
        // onRequestPermissionsResult below.
        assertEquals(4021, asked.requestCode)
        assertEquals(listOf(CAMERA, RECORD_AUDIO), asked.requestedPermissions.toList())
        assertFalse(a.camera.isOnPreview)
        assertEquals("Finals", a.binding.eventNameText.str)
        // A value of -1 is PackageManager.PERMISSION_DENIED. With both denied, the screen must
        // show it is not sending.
        a.onRequestPermissionsResult(4021, asked.requestedPermissions, intArrayOf(-1, -1))
        assertEquals("NOT SENDING", a.binding.bigStateText.str)
        // The shadow grant comes before the granted result (0 is PERMISSION_GRANTED). That way a
        // later permission check agrees with the result delivered.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        a.onRequestPermissionsResult(4021, asked.requestedPermissions, intArrayOf(0, 0))
        assertTrue(a.camera.isOnPreview)
        // Pausing must release the camera preview and resuming must restart it.
        c.pause()
        assertFalse(a.camera.isOnPreview)
        c.resume()
        assertTrue(a.camera.isOnPreview)
        c.close()
    }

    @Test
    fun m2_publishStreamsToTheBoxWithStatusAndBytesSent() = open().use { c ->
        val b = c.get().binding
        // A snapshot of the counter, so the wait below proves new bytes arrived from this stream
        // rather than from an earlier test.
        val before = box.streamBytes.get()
        c.goLive()
        assertEquals("LIVE", b.bigStateText.str)
        assertEquals("STOP", b.publishButton.str)
        SetupScreen.idleUntil { box.streamBytes.get() > before }
        // Advances the main looper's clock so the delayed update of the bytes-sent text has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        // The actual text is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(b.bytesSentText.str, b.bytesSentText.str.matches(Regex("↑ .+ sent")))
    }

    @Test
    fun m2_closedPortShowsTheFailure() = open(publish = "rtmp://127.0.0.1:${ServerSocket(0).use { it.localPort }}/court1").use { c ->
        val b = c.get().binding
        b.publishButton.performClick()
        SetupScreen.idleUntil { b.bigStateText.str == "NOT SENDING" }
        assertTrue(b.statusText.str.startsWith("Failed: "))
        assertEquals("PUBLISH", b.publishButton.str)
        assertFalse(c.get().publishing)
    }

    @Test
    fun m2_failureAndDropReportedOnTheLibrarysThreadShowOnScreen() = open().use { c ->
        val a = c.get()
        c.goLive()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // After "timeout" the button must return to PUBLISH and the state to NOT SENDING, ready
        // for the second goLive below.
        CompletableFuture.runAsync { a.onConnectionFailed("timeout") }.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("PUBLISH", "NOT SENDING"), listOf(a.binding.publishButton.str, a.binding.bigStateText.str))
        c.goLive()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A drop after a successful connect must hide the live dot and spell out that nothing is
        // being sent.
        CompletableFuture.runAsync { a.onDisconnect() }.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, a.binding.liveDot.visibility)
        assertEquals("Disconnected from the box — NOTHING IS BEING SENT.", a.binding.statusText.str)
    }

    @Test
    fun m2_routeWarningOnlyForAPublicAddress() = open().use { c ->
        val a = c.get()
        ManagedEventNetworkCheckRunnable("172.20.0.5", a, 1).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.binding.statusText.str.contains("172.20.0.5"))
        ManagedEventNetworkCheckRunnable("172.217.3.4", a, 1).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.binding.statusText.str.startsWith("This phone would send video from 172.217.3.4"))
    }

    @Test
    fun m3_stopPublishing() = open().use { c ->
        val a = c.get()
        c.goLive()
        // A second press on the button while live stops the stream rather than publishing again.
        a.binding.publishButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.camera.isStreaming)
        assertEquals("READY", a.binding.bigStateText.str)
        assertEquals("Stopped", a.binding.statusText.str)
        assertEquals("PUBLISH", a.binding.publishButton.str)
    }

    @Test
    fun m4_stepTheCourtNumber() = open().use { c ->
        val b = c.get().binding
        // Stepping up must rewrite the saved publish_url as well as the label, so the new court
        // survives a restart.
        b.courtUpButton.performClick()
        assertEquals("COURT2", b.courtNameText.str)
        assertEquals(court1.replace("court1", "court2"), app.getSharedPreferences("managed_event", 0).getString("publish_url", null))
        // From COURT2, two steps down end at COURT1. The court number does not go below 1.
        b.courtDownButton.performClick()
        b.courtDownButton.performClick()
        assertEquals("COURT1", b.courtNameText.str)
    }

    @Test
    fun m4_courtOfTheRParameterTakesTheScoresAndIsRefusedWhilePublishing() =
        open(publish = "rtmp://127.0.0.1:${box.rtmpPort()}/live?r=court9").use { c ->
            val b = c.get().binding
            val p = b.scorePanels
            c.tap(p.homeIncrementButton, court = "court9")
            b.courtUpButton.performClick()
            assertEquals("COURT10", b.courtNameText.str)
            // The local score carries over. One point before the change plus one after gives home
            // [2,0,0] at the new court10.
            assertEquals("[2,0,0]", c.tap(p.homeIncrementButton, court = "court10")["home"].toString())
            // After publish is pressed, a court change is refused with a status message and the
            // label stays COURT10.
            b.publishButton.performClick()
            b.courtUpButton.performClick()
            assertEquals("Stop publishing before changing court", b.statusText.str)
            assertEquals("COURT10", b.courtNameText.str)
        }

    @Test
    fun m5_streamSettingsAreSavedAndTheBitrateChangesWhilePublishing() = open().use { c ->
        val a = c.get()
        c.goLive()
        a.binding.settingsButton.performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Flattens the dialog's view tree depth-first, so the controls can be found by type
        // without knowing the layout.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val views = all(d.window!!.decorView)
        // The dialog has exactly one text field, the publish URL. Pointing it at court2 must
        // relabel the screen after OK.
        views.filterIsInstance<EditText>().single().setText(court1.replace("court1", "court2"))
        val radios = views.filterIsInstance<RadioButton>()
        // The preferences check below shows radios[0] is saved as res_idx 0 and radios[5] as
        // fps_idx 1.
        radios[0].performClick()
        radios[5].performClick()
        val minus = views.filterIsInstance<Button>().single { it.str == "−" }
        // Starting from the 12 Mbps shown in m9's status line, eleven presses of "−" leave 1 Mbps.
        repeat(11) { minus.performClick() }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = app.getSharedPreferences("managed_event", 0)
        // The -1 defaults make a key that was never written fail the comparison instead of
        // matching by chance.
        assertEquals(listOf(0, 1, 1), listOf(prefs.getInt("res_idx", -1), prefs.getInt("fps_idx", -1), prefs.getInt("bitrate_mbps", -1)))
        assertEquals("COURT2", a.binding.courtNameText.str)
        // The encoder now sends 1 Mbps of video and 128 kbps of audio: the box's measured rate follows.
        SetupScreen.idleUntil { Regex("(\\d+) kbps out").find(a.binding.statusText.str)?.groupValues?.get(1)?.toInt()?.let { it < 2000 } == true }
        // The summary line reflects the new choices: 1280x720, 60 fps and 1 Mbps, in place of m9's
        // 1920x1080 @ 30fps · 12 Mbps.
        assertTrue(a.binding.statusText.str.startsWith("1280x720 @ 60fps · 1 Mbps · H264/AAC"))
    }

    @Test
    fun m6_scoreIsPostedToTheBoxAndTheSyncTextShowsIt() = open().use { c ->
        val p = c.get().binding.scorePanels
        val score = c.tap(p.homeIncrementButton)
        assertEquals("1", p.homeScoreText.str)
        // The box keeps one entry per set, so a point in set 1 gives home [1,0,0]. The sync text
        // confirms the post succeeded.
        assertEquals("[1,0,0]", score["home"].toString())
        assertEquals("SCORE → BOX", c.get().binding.scoreSyncText.str)
    }

    @Test
    fun m6_unreachableBoxShowsScoreNotSent() = open(publish = "rtmp://127.0.0.2:1935/court1").use { c ->
        val a = c.get()
        a.binding.scorePanels.homeIncrementButton.performClick()
        a.executor.submit(Runnable {}).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.binding.scoreSyncText.str.startsWith("SCORE NOT SENT — "))
    }

    @Test
    fun m6_setsScoreRules() = open(Sport.VOLLEYBALL).use { c ->
        val p = c.get().binding.scorePanels
        // Trace: two home points in set 1. The away decrement at 0 leaves 0. The set moves to 2
        // and away scores once. The set then goes up twice and down once, ending at SET 2/3,
        // because the count stops at 3.
        val score = c.tap(p.homeIncrementButton, p.homeIncrementButton, p.awayDecrementButton, p.currentSetIncrementButton,
            p.awayIncrementButton, p.currentSetIncrementButton, p.currentSetIncrementButton, p.currentSetDecrementButton)
        assertEquals("SET 2/3", p.currentSetText.str)
        // The panels show the current set only: home 0 and away 1 in set 2.
        assertEquals(listOf("0", "1"), listOf(p.homeScoreText.str, p.awayScoreText.str))
        assertEquals(listOf("[2,0,0]", "[0,1,0]"), listOf(score["home"].toString(), score["away"].toString()))
    }

    @Test
    fun m6_tennisAndBeachTennisScoreRules() {
        open(Sport.TENNIS).use { c ->
            val p = c.get().binding.scorePanels
            // Three home points, one away point, then a fourth home point. The test expects AD
            // against 15.
            c.tap(p.homePointPlusButton, p.homePointPlusButton, p.homePointPlusButton, p.awayPointPlusButton, p.homePointPlusButton)
            assertEquals(listOf("AD", "15"), listOf(p.homePointText.str, p.awayPointText.str))
            // Adding a game clears the points to 0–0. The away point added and then removed twice
            // stops at 0 rather than going negative.
            c.tap(p.homeGamesPlusButton, p.awayPointPlusButton, p.awayPointMinusButton, p.awayPointMinusButton)
            assertEquals(listOf("0", "0", "1"), listOf(p.homePointText.str, p.awayPointText.str, p.homeGamesText.str))
            // In a tiebreak the points count 0, 1, 2. Moving to set 2 clears the games but keeps
            // the tiebreak points, which the box stores as tiebreak true and awayTb 2.
            val score = c.tap(p.tennisTiebreakButton, p.awayPointPlusButton, p.awayPointPlusButton, p.tennisSetPlusButton)
            assertEquals(listOf("0", "2", "0", "SET 2/3"), listOf(p.homePointText.str, p.awayPointText.str, p.homeGamesText.str, p.tennisSetText.str))
            assertEquals(listOf(true, 2), listOf(score["tiebreak"].asBoolean, score["awayTb"].asInt))
        }
        open(Sport.BEACH_TENNIS).use { c ->
            val p = c.get().binding.scorePanels
            // One away point, then four home points, win the game. Points reset to 0–0 and home
            // games become 1.
            c.tap(p.awayPointPlusButton, p.homePointPlusButton, p.homePointPlusButton, p.homePointPlusButton, p.homePointPlusButton)
            assertEquals(listOf("0", "0", "1"), listOf(p.homePointText.str, p.awayPointText.str, p.homeGamesText.str))
        }
    }

    @Test
    fun m6_basketballAndSoccerScoreRules() {
        open(Sport.BASKETBALL).use { c ->
            val p = c.get().binding.scorePanels
            // Home scores 1 + 2 + 3 − 1 = 5 and away 3 − 1 = 2. Five period increments and one
            // decrement leave period 5, which the panel labels OT.
            val score = c.tap(p.rsHomePlus1, p.rsHomePlus2, p.rsHomePlus3, p.rsHomeMinus, p.rsAwayPlus3, p.rsAwayMinus,
                p.rsPeriodPlus, p.rsPeriodPlus, p.rsPeriodPlus, p.rsPeriodPlus, p.rsPeriodPlus, p.rsPeriodMinus)
            assertEquals(listOf("5", "2", "OT"), listOf(p.rsHomeScoreText.str, p.rsAwayScoreText.str, p.rsPeriodText.str))
            assertEquals(listOf(5, 2, 5), listOf(score["homeScore"].asInt, score["awayScore"].asInt, score["period"].asInt))
        }
        open(Sport.SOCCER).use { c ->
            val p = c.get().binding.scorePanels
            // Soccer has no two-point score, so that button is hidden.
            assertEquals(View.GONE, p.rsHomePlus2.visibility)
            // The period decrement at the first period leaves it there, and the increment moves it
            // to 2nd.
            c.tap(p.rsAwayPlus1, p.rsPeriodMinus, p.rsPeriodPlus)
            assertEquals(listOf("1", "2nd"), listOf(p.rsAwayScoreText.str, p.rsPeriodText.str))
        }
    }

    @Test
    fun m6_baseballScoreRules() = open(Sport.BASEBALL).use { c ->
        val p = c.get().binding.scorePanels
        // Home runs 1 + 1 − 1 = 1, and away −1 then +1 ends at 1 because runs stop at 0. Balls
        // stop at 3 (four presses, then −1, gives 2). Strikes and outs stop at 2 (three presses,
        // then −1, gives 1).
        c.tap(p.bbHomeRunsPlusButton, p.bbHomeRunsPlusButton, p.bbHomeRunsMinusButton, p.bbAwayRunsMinusButton, p.bbAwayRunsPlusButton,
            p.bbBallsPlusButton, p.bbBallsPlusButton, p.bbBallsPlusButton, p.bbBallsPlusButton, p.bbBallsMinusButton,
            p.bbStrikesPlusButton, p.bbStrikesPlusButton, p.bbStrikesPlusButton, p.bbStrikesMinusButton,
            p.bbOutsPlusButton, p.bbOutsPlusButton, p.bbOutsPlusButton, p.bbOutsMinusButton)
        assertEquals(listOf("1", "1", "2", "1", "1"),
            listOf(p.bbHomeRunsText.str, p.bbAwayRunsText.str, p.bbBallsText.str, p.bbStrikesText.str, p.bbOutsText.str))
        // Switching to the bottom half marks the inning ▼ and clears balls, strikes and outs.
        c.tap(p.bbHalfButton)
        assertEquals(listOf("▼ 1", "0", "0", "0"), listOf(p.bbInningText.str, p.bbBallsText.str, p.bbStrikesText.str, p.bbOutsText.str))
        // The inning decrement at inning 1 changes nothing, and the count is not cleared.
        c.tap(p.bbBallsPlusButton, p.bbInningMinusButton)
        assertEquals(listOf("▼ 1", "1"), listOf(p.bbInningText.str, p.bbBallsText.str))
        // Advancing the inning clears the count. The box stores inning 2 with isTop false.
        val score = c.tap(p.bbInningPlusButton)
        assertEquals(listOf("▼ 2", "0"), listOf(p.bbInningText.str, p.bbBallsText.str))
        assertEquals(listOf(1, 1, 2, false), listOf(score["homeRuns"].asInt, score["awayRuns"].asInt, score["inning"].asInt, score["isTop"].asBoolean))
    }

    @Test
    fun m7_wifiIndicatorFollowsTheBoundNetwork() {
        val c = open()
        val b = c.get().binding
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The activity registers exactly one network callback. The test drives it directly with a
        // network of id 7.
        val callback = shadowOf(manager).networkCallbacks.single()
        val wifi = ShadowNetwork.newInstance(7)
        callback.onAvailable(wifi)
        assertEquals("WI-FI (bound)", b.networkText.str)
        // When the network becomes available, the process must be bound to it, so the stream and
        // score traffic use Wi-Fi.
        assertEquals(wifi, manager.boundNetworkForProcess)
        callback.onLost(wifi)
        assertTrue(b.networkText.str.startsWith("NOT ON WI-FI"))
        // Tearing the activity down must unregister the callback and clear the process binding.
        c.pause().stop().destroy()
        assertFalse(callback in shadowOf(manager).networkCallbacks)
        assertNull(manager.boundNetworkForProcess)
    }

    @Test
    fun m8_closeButtonClosesTheScreen() = open().use { c ->
        c.get().binding.closeButton.performClick()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun m9_statusSummaryAndBitrateLine() = open().use { c ->
        val status = c.get().binding.statusText
        c.goLive()
        assertTrue(status.str.startsWith("1920x1080 @ 30fps · 12 Mbps · H264/AAC"))
        SetupScreen.idleUntil { status.str.contains(" kbps out") }
        // A severe thermal status must add a heat warning to the same status line while streaming.
        shadowOf(app.getSystemService(PowerManager::class.java)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        SetupScreen.idleUntil { status.str.contains("⚠ HOT — quality will drop") }
    }
}
