package com.lorrinia.scoreboard3.ui

import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import app.editor.ClipStore
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.AccountFeatures
import com.lorrinia.scoreboard3.data.platform.CameraInfo
import com.lorrinia.scoreboard3.data.platform.EventAssignment
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.editor.ClipMeta
import com.lorrinia.scoreboard3.editor.GameMeta
import java.io.File
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Leaving the setup screen for the scoreboard (J23), managed-event mode (J25) and the work done on resume (J26, J27). */
@RunWith(RobolectricTestRunner::class)
class SetupLaunchTest {
    /**
     * The Robolectric application, used for file paths and for the assignment store outside any
     * activity.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = SetupScreen.resetProcessState()

    @Test
    fun j23_startScoreboardWithMatchExtras() = SetupScreen.start().use { c ->
        val a = c.get()
        val b = a.binding
        b.homeTeamInput.setText("Lions")
        b.awayTeamInput.setText("Tigers")
        b.homeColorInput.setText("#112233")
        b.awayColorInput.setText("445566")
        b.sets5Button.performClick()
        b.openScoreboardButton.performClick()
        // Pops the intent the tap started, so its component and extras can be checked.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(ScoreboardActivity::class.java.name, started.component!!.className)
        assertEquals("Lions", started.getStringExtra("extra_home_team_name"))
        assertEquals("Tigers", started.getStringExtra("extra_away_team_name"))
        // Both the "#112233" and the bare "445566" forms are expected to arrive as ARGB ints equal
        // to what Color.parseColor gives.
        assertEquals(Color.parseColor("#112233"), started.getIntExtra("extra_home_team_color", 0))
        assertEquals(Color.parseColor("#445566"), started.getIntExtra("extra_away_team_color", 0))
        assertEquals(5, started.getIntExtra("extra_match_sets", 0))
        // No sport was picked, so the default "volleyball" is expected.
        assertEquals("volleyball", started.getStringExtra("extra_sport"))
        // Without a managed-event link the managed flag is absent, not merely false.
        assertFalse(started.hasExtra("extra_managed_node"))
    }

    @Test
    fun j25_managedEventLinkHidesAccountAndAdsAndGoesLiveToTheBox() {
        // The publish URL is percent-encoded so that its ":" and "/" stay inside the single
        // publish parameter.
        val link = Uri.parse("playcam://event?publish=" + Uri.encode("rtmp://box.local/court1") + "&name=Finals")
        SetupScreen.start(link).use { c ->
            val a = c.get()
            val b = a.binding
            assertEquals(View.VISIBLE, b.managedEventBanner.visibility)
            for (v in listOf(b.playcamAccountLabel, b.accountStatusText, b.accountConnectButton, b.broadcastDetailsHeader,
                    b.adOverlaysHeader, b.reviewGameButton)) assertEquals(View.GONE, v.visibility)
            assertEquals(a.getString(R.string.managed_event_go_live), b.openScoreboardButton.text.toString())
            b.openScoreboardButton.performClick()
            val started = shadowOf(a).nextStartedActivity
            assertTrue(started.getBooleanExtra("extra_managed_node", false))
            // The scoreboard receives the publish URL decoded back to its plain form.
            assertEquals("rtmp://box.local/court1", started.getStringExtra("extra_node_publish_url"))
        }
    }

    @Test
    fun j26_courtAssignmentSyncedOnResume() = SetupScreen.startSignedIn().use { c ->
        val account = SetupScreen.platform.account(c.get().tokenStore.token)
        assertNull(EventAssignmentStore.current)
        account.assignment = EventAssignment(camera = CameraInfo("c1", "Court 1", 1))
        // Pause then resume starts the sync; the reply arrives on the main looper later, hence
        // idleUntil rather than a single idle.
        c.pause().resume()
        SetupScreen.idleUntil { EventAssignmentStore.current?.camera?.label == "Court 1" }
        // The store is expected to record, through the app context, that this device has been a
        // court camera.
        assertTrue(EventAssignmentStore.hasEverBeenCourt(app))
    }

    /** replay_buffer/game_<start>/ with game.json and one play_<ms>.mp4 + .json per mark given, as the scoreboard writes them. */
    private fun game(start: Long, vararg marked: Boolean): List<File> {
        // Same folder the scoreboard uses: the external Movies directory if there is one, else the
        // internal files directory.
        val dir = File(File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: app.filesDir, "replay_buffer"), "game_$start")
        dir.mkdirs()
        File(dir, "game.json").writeText(ClipStore.gson.toJson(GameMeta(gameId = dir.name, homeTeam = "Lions", awayTeam = "Tigers",
            startedAtUtc = Instant.ofEpochMilli(start).toString(), startedAtMs = start, sport = "volleyball")))
        // Clip i (from 0) is named start + 1000·(i+1): a start of 5000 gives play_6000.mp4, then
        // play_7000.mp4, with elapsedMs 1000 and 2000.
        return marked.mapIndexed { i, mark ->
            File(dir, "play_${start + 1000L * (i + 1)}.mp4").also { clip ->
                clip.writeBytes(ByteArray(100))
                // writeMeta writes the clip's .json side file, which the prune test checks is
                // removed with the clip.
                ClipStore.writeMeta(clip, ClipMeta(file = clip.name, elapsedMs = 1000L * (i + 1), homeScore = 1, awayScore = 0,
                    team = "home", delta = 1, set = 1, significant = true, marked = mark, bytes = 100))
            }
        }
    }

    @Test
    fun j27_oldUnmarkedClipsPrunedOnResume() {
        val now = System.currentTimeMillis()
        // Games are aged against the current time: this one is 48 h old, with one unmarked and one
        // marked clip.
        val (oldPlain, oldKept) = game(now - 48 * 3_600_000L, false, true)
        // Only 1 h old, under a 24 h retention, so this clip is kept even though unmarked.
        val (fresh) = game(now - 3_600_000L, false)
        SetupScreen.start().use { c ->
            // The locked default keeps no editor retention: nothing is pruned.
            assertTrue(oldPlain.exists())
            // An account whose plan keeps editor clips 24 h (the test's own call, as the web app sets a plan's features);
            // the app loads it and caches its features.
            SetupScreen.signIn(c) { it.plan = "club"; it.features = AccountFeatures.unlocked("club").copy(editorRetentionHours = 24) }
            // Resume applies the plan's 24 h retention: the 48 h old unmarked clip and its .json
            // go, while the marked clip and the 1 h old clip stay.
            c.pause().resume()
            assertFalse(oldPlain.exists())
            assertFalse(File(oldPlain.parentFile, oldPlain.nameWithoutExtension + ".json").exists())
            assertTrue(oldKept.exists())
            assertTrue(fresh.exists())
        }
    }
}
