/*
 * Tests going live from the scoreboard against a PlatformServer account: stream start and quota,
 * wiping unkept clips, court assignments, the foreground service, reconnects, adaptive bitrate,
 * saved stream settings, mic, zoom and orientation. Each test opens a ScoreboardActivity through
 * ScoreboardScreen.open, usually inside `use` so the controller closes at the end, then clicks
 * fastForwardButton to go live and polls streamState with SetupScreen.idleUntil. Dialog answers go
 * through `click`, which idles the main looper so the dialog's handler has run before the next
 * assertion. `reset` restores process state after every test.
 */
package com.lorrinia.scoreboard3.ui

import android.app.Notification
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.sports.Sport
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.AccountFeatures
import com.lorrinia.scoreboard3.data.platform.AssignmentTeam
import com.lorrinia.scoreboard3.data.platform.AssignmentTeams
import com.lorrinia.scoreboard3.data.platform.CameraInfo
import com.lorrinia.scoreboard3.data.platform.CaptureSpec
import com.lorrinia.scoreboard3.data.platform.EventAssignment
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.data.platform.FeatureGate
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import com.lorrinia.scoreboard3.services.StreamForegroundService
import com.lorrinia.scoreboard3.ui.ScoreboardActivity.StreamState
import java.io.File
import java.net.ServerSocket
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import standin.platform.PlatformServer

/** Going live from the scoreboard against the stand-in platform's ingest (SB12-SB21, S1, S2, Q1). */
@RunWith(RobolectricTestRunner::class)
class ScoreboardStreamTest {
    /**
     * The application context, used for string lookups and for reading the services and activities
     * started.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = SetupScreen.resetProcessState()

    /**
     * Clicks go-live and waits until the stream reports LIVE.
     */
    private fun goLive(a: ScoreboardActivity) {
        a.binding.fastForwardButton.performClick()
        SetupScreen.idleUntil { a.streamState == StreamState.LIVE }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text matches; null when none
     * does.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

    @Test
    fun sb12_sb16_q1_goLiveStreamsToTheIngest() {
        val setup = SetupScreen.startSignedIn()
        val account = SetupScreen.platform.account(setup.get().tokenStore.token)
        ScoreboardScreen.open(setup, Sport.BASKETBALL).use { c ->
            val a = c.get()
            val b = a.binding
            a.binding.fastForwardButton.performClick()
            // The connecting status is shown at once, before the stream reaches LIVE.
            assertEquals(a.getString(R.string.stream_status_connecting), b.seekLabelView.text.toString())
            assertEquals(View.VISIBLE, b.seekLabelView.visibility)
            // Waits for both the app's state and the server's record of the live stream.
            SetupScreen.idleUntil { a.streamState == StreamState.LIVE && account.liveSince != null }
            // Going live counts as one stream against the account.
            assertEquals(1, account.streamsUsed)
            assertEquals(View.VISIBLE, b.cancelRetryButton.visibility)
            assertEquals(View.GONE, b.fastForwardButton.visibility)
            // Deleting the account from the setup screen is refused while the stream is live.
            setup.get().binding.accountDeleteButton.performClick()
            assertEquals(app.getString(R.string.account_delete_while_live), ShadowToast.getTextOfLatestToast())
        }
    }

    /** R2: the plan wipes the clips not kept before a new stream, after asking. */
    @Test
    fun sb12_wipePromptRemovesUnkeptClipsBeforeTheNextStream() {
        val setup = SetupScreen.start()
        // Signs in with an account whose features turn on wiping clips before a new stream.
        SetupScreen.signIn(setup) { it.features = AccountFeatures(wipeClipsOnNewStream = true) }
        ScoreboardScreen.open(setup, Sport.BASKETBALL).use { c ->
            val a = c.get()
            goLive(a)
            // Lets 300 ms of wall-clock time pass before the point ends the play.
            Thread.sleep(300)
            a.binding.scorePanels.rsHomePlus1.performClick()
            a.binding.cancelRetryButton.performClick()
            // `single` fails unless exactly one mp4 is in the buffer directory.
            val clip = File(a.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "replay_buffer").walk().single { it.name.endsWith(".mp4") }
            // Going live again first shows the wipe prompt; the stream stays IDLE until it is
            // answered.
            a.binding.fastForwardButton.performClick()
            SetupScreen.idleUntil { ShadowDialog.getLatestDialog().isShowing }
            assertEquals(StreamState.IDLE, a.streamState)
            click(latestDialog(), DialogInterface.BUTTON_POSITIVE)
            SetupScreen.idleUntil { a.streamState == StreamState.LIVE }
            assertFalse(clip.exists())
        }
    }

    /** A device that has been a court takes the assignment's teams and capture settings as it goes live. */
    @Test
    fun q1_courtAssignmentAppliedBeforeGoingLive() {
        val setup = SetupScreen.start()
        // The first assignment has a camera only, which marks the device as a court.
        val account = SetupScreen.signIn(setup) { it.assignment = EventAssignment(camera = CameraInfo("c1", "Court 1", 1)) }
        // Pausing and resuming the setup screen makes it load the account again.
        setup.pause().resume()
        SetupScreen.idleUntil { EventAssignmentStore.hasEverBeenCourt(app) }
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            // Changed after the scoreboard opened, so the teams and capture settings are seen only
            // when going live: Hawks replaces the home team, 1080 gives 1920×1080, and 6000 kbps
            // becomes 6,000,000 bps.
            account.assignment = EventAssignment(camera = CameraInfo("c1", "Court 1", 1),
                teams = AssignmentTeams(AssignmentTeam("Hawks")), capture = CaptureSpec(1080, 30, 6000))
            goLive(a)
            assertEquals("Hawks vs Tigers", shadowOf(app).nextStartedService.getStringExtra("extra_stream_title"))
            assertEquals(1920 to 1080, a.streamWidth to a.streamHeight)
            assertEquals(6_000_000, a.bitrateHigh)
        }
    }

    @Test
    fun s1_s2_foregroundServiceRunsWhileLiveAndStopsFromItsNotification() =
        ScoreboardScreen.open(SetupScreen.startSignedIn()).use { c ->
            val a = c.get()
            goLive(a)
            val started = shadowOf(app).nextStartedService
            // Going live starts the service with the STREAM_START action.
            assertEquals("com.lorrinia.scoreboard3.action.STREAM_START", started.action)
            // Builds the service with the intent the activity sent and runs its start command as
            // start id 1.
            val service = Robolectric.buildService(StreamForegroundService::class.java, started).create().startCommand(0, 1)
            val shadow = shadowOf(service.get())
            val note = shadow.lastForegroundNotification
            // The foreground notification's text names the two teams.
            assertEquals("Lions vs Tigers", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            val lock = ShadowPowerManager.getLatestWakeLock()
            assertTrue(lock.isHeld)
            // The notification's Stop brings the scoreboard back, which ends the stream and then the service.
            note.actions[0].actionIntent.send()
            // Delivers the activity intent sent by the notification's action to this same
            // controller as a new intent.
            c.newIntent(shadowOf(app).nextStartedActivity)
            assertEquals(StreamState.IDLE, a.streamState)
            val stop = shadowOf(app).nextStartedService
            assertEquals("com.lorrinia.scoreboard3.action.STREAM_STOP", stop.action)
            // The stop intent, run as start id 2, makes the service stop itself, leave the
            // foreground and release the wake lock.
            service.withIntent(stop).startCommand(0, 2)
            assertTrue(shadow.isStoppedBySelf)
            assertTrue(shadow.isForegroundStopped)
            assertFalse(lock.isHeld)
        }

    @Test
    fun sb13_sb44_quotaReachedStartsNoStreamAndOffersTheUpgradePage() {
        val setup = SetupScreen.start()
        val account = SetupScreen.signIn(setup) { it.inAppUpgradeUi = true }
        // Puts the account at its monthly free limit before going live.
        account.streamsUsed = PlatformServer.FREE_STREAMS_PER_MONTH
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            a.binding.fastForwardButton.performClick()
            // The quota refusal leaves the stream IDLE and shows a dialog.
            SetupScreen.idleUntil { a.streamState == StreamState.IDLE }
            val dialog = latestDialog()
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("3 streams"))
            click(dialog, DialogInterface.BUTTON_POSITIVE)
            // The positive button opens the web upgrade page.
            assertEquals(Uri.parse(PlatformApiClient.WEB_UPGRADE_URL), shadowOf(a).nextStartedActivity.data)
            // The refused attempt counts no stream and starts no live session.
            assertEquals(PlatformServer.FREE_STREAMS_PER_MONTH, account.streamsUsed)
            assertNull(account.liveSince)
        }
    }

    @Test
    fun sb14_stopAndBackWhileLiveAsksFirst() {
        val setup = SetupScreen.startSignedIn()
        val account = SetupScreen.platform.account(setup.get().tokenStore.token)
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            goLive(a)
            // The stop button ends the stream without asking.
            a.binding.cancelRetryButton.performClick()
            assertEquals(StreamState.IDLE, a.streamState)
            // Stopping ends the live session on the server and leaves one recording there.
            SetupScreen.idleUntil { account.liveSince == null && account.recordings.size == 1 }
            goLive(a)
            // Back while live asks first: the activity does not finish until the positive button
            // is clicked.
            a.onBackPressedDispatcher.onBackPressed()
            assertFalse(a.isFinishing)
            click(latestDialog(), DialogInterface.BUTTON_POSITIVE)
            assertTrue(a.isFinishing)
            assertFalse(ScoreboardActivity.backPressEnabled)
            // The second stream leaves a second recording.
            SetupScreen.idleUntil { account.liveSince == null && account.recordings.size == 2 }
        }
    }

    /** A court box whose port is closed: each attempt is refused, then the stream fails for good. */
    @Test
    fun sb15_sb16_refusedStreamReconnectsThenFails() {
        // Takes a free port and closes its socket at once, so connecting to it is refused while
        // nothing else binds it.
        val port = ServerSocket(0).use { it.localPort }
        // The publish parameter of the event link makes the scoreboard stream to that RTMP
        // address.
        val setup = SetupScreen.start(Uri.parse("playcam://event?publish=" + Uri.encode("rtmp://127.0.0.1:$port/court1")))
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            val b = a.binding
            b.fastForwardButton.performClick()
            SetupScreen.idleUntil { a.streamState == StreamState.RECONNECTING }
            // The first retry shows its place among five attempts.
            assertTrue(b.seekLabelView.text.startsWith("Reconnecting (1/5)"))
            // Waits up to 20 s; each check moves the main looper 2 s ahead so the delayed retries
            // run.
            SetupScreen.idleUntil(20_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                a.streamState == StreamState.FAILED
            }
            assertEquals(5, a.reconnectAttempts)
            assertTrue(b.seekLabelView.text.startsWith("Stream failed: Connection failed"))
            assertEquals(View.VISIBLE, b.seekLabelView.visibility)
            assertEquals(View.VISIBLE, b.fastForwardButton.visibility)
            // A failed stream does not leave back presses enabled.
            assertFalse(ScoreboardActivity.backPressEnabled)
        }
    }

    /** The link's measured rate comes as the encoder reports it; the adapted bitrate stays within the settings. */
    @Test
    fun sb17_adaptiveBitrateStaysBetweenTheMinimumAndTheSetting() =
        ScoreboardScreen.open(SetupScreen.startSignedIn()).use { c ->
            val a = c.get()
            goLive(a)
            // Twelve low reports take the bitrate down to its floor of 1,000,000 bps.
            repeat(12) { a.onNewBitrate(100_000) }
            assertEquals(1_000_000, a.videoBitrate)
            // Thirty high reports bring it up only as far as the configured 4,000,000 bps.
            repeat(30) { a.onNewBitrate(50_000_000) }
            assertEquals(4_000_000, a.videoBitrate)
        }

    @Test
    fun sb18_streamSettingsAreSavedAndUsedOnTheNextStart() {
        val setup = SetupScreen.startSignedIn()
        ScoreboardScreen.open(setup).use { c ->
            val a = c.get()
            a.binding.settingsButton.performClick()
            val dialog = latestDialog()
            val root = dialog.window!!.decorView
            // 1080p is selected in the settings dialog.
            root.withText("1080p")!!.performClick()
            // At 1080p the 60 fps choice is disabled.
            assertFalse(root.withText("60 fps")!!.isEnabled)
            // The minus button lowers the bitrate setting.
            root.withText("−")!!.performClick()
            // Adaptive bitrate is toggled off, so the low report below leaves the bitrate at its
            // setting.
            root.withText("Adaptive bitrate")!!.performClick()
            click(dialog, DialogInterface.BUTTON_POSITIVE)
            goLive(a)
            assertEquals(1920 to 1080, a.streamWidth to a.streamHeight)
            // The saved bitrate is 2,500,000 bps once live.
            assertEquals(2_500_000, a.bitrateHigh)
            a.onNewBitrate(100_000)
            assertEquals(2_500_000, a.videoBitrate)
        }
        // The plan lowered afterwards: the saved settings stream within its limits.
        SetupScreen.platform.account(setup.get().tokenStore.token).features = AccountFeatures(maxResolution = 720, maxBitrateKbps = 1500)
        // Pausing and resuming makes the setup screen fetch the lowered features.
        setup.pause().resume()
        SetupScreen.idleUntil { FeatureGate.load(app).maxBitrateKbps == 1500 }
        ScoreboardScreen.open(setup).use { c ->
            goLive(c.get())
            // The 720 cap brings the saved 1080p down to 1280×720, and 1500 kbps becomes 1,500,000
            // bps.
            assertEquals(1280 to 720, c.get().streamWidth to c.get().streamHeight)
            assertEquals(1_500_000, c.get().bitrateHigh)
        }
    }

    @Test
    fun sb19_sb20_sb21_micZoomAndPortrait() = ScoreboardScreen.open(SetupScreen.startSignedIn()).use { c ->
        val a = c.get()
        val b = a.binding
        b.microphoneButton.performClick()
        assertEquals("Mic muted", ShadowToast.getTextOfLatestToast())
        // Muting the mic sets audioDisabled; a second click turns it back on.
        assertTrue(a.audioDisabled)
        b.microphoneButton.performClick()
        assertEquals("Mic on", ShadowToast.getTextOfLatestToast())
        repeat(9) { b.zoomInButton.performClick() }
        b.exposureButton.performClick()
        // The assertion holds when nine zoom-ins reach the last level and exposureButton then
        // steps one level back.
        assertEquals(a.zoomLevels.size - 2, a.zoomIndex)
        b.lockButton.performClick()
        // lockButton cycles the orientation; portrait swaps the stream size to 720×1280.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        assertEquals(720 to 1280, a.streamWidth to a.streamHeight)
        b.lockButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        assertEquals(1280 to 720, a.streamWidth to a.streamHeight)
        b.lockButton.performClick()
        // The third click leaves portrait chosen, and a newly opened scoreboard starts in
        // portrait.
        ScoreboardScreen.open(SetupScreen.start()).use { assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, it.get().requestedOrientation) }
    }
}
