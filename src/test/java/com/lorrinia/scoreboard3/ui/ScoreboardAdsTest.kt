package com.lorrinia.scoreboard3.ui

import android.graphics.BitmapFactory
import android.view.View
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.AdTriggers
import com.lorrinia.scoreboard3.data.platform.HouseAd
import com.lorrinia.scoreboard3.data.platform.LowerThirdTrigger
import com.lorrinia.scoreboard3.ui.AdCreatives.creative
import com.lorrinia.scoreboard3.ui.AdCreatives.sponsorBug
import com.lorrinia.scoreboard3.ui.ScoreboardLive.accountOf
import com.lorrinia.scoreboard3.ui.ScoreboardLive.goLive
import com.lorrinia.scoreboard3.ui.ScoreboardLive.settle
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Ad images hosted by the stand-in platform, as the web app hosts an uploaded one. */
internal object AdCreatives {
    /** A [width] x [height] PNG at the platform's ads/[name]; its URL. */
    fun creative(name: String, width: Int, height: Int): String = SetupScreen.platform.upload(name,
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray())

    /**
     * The 200 x 100 size lets sb37 identify the loaded bitmap by its width of 200.
     */
    fun sponsorBug() = HouseAd("bug-1", "bug", "image", creative("bug.png", 200, 100))
}

/** The scoreboard's ads (SB37-SB40): house ads and triggers from the platform, the setup screen's ad slots. */
@RunWith(RobolectricTestRunner::class)
class ScoreboardAdsTest {
    /**
     * Clears process state left by the signed-in setup screen and the scoreboard.
     */
    @After
    fun reset() = SetupScreen.resetProcessState()

    /**
     * The 800 x 100 size lets the lower-third tests identify the card by its width.
     */
    private fun lowerThird() = HouseAd("lt-1", "lowerThird", "image", creative("lower-third.png", 800, 100))

    /** The scoreboard opened from [setup], which Android pauses meanwhile (it saves the ad slots then). */
    private fun open(setup: ActivityController<MainActivity>) = ScoreboardScreen.open(setup).also { setup.pause() }

    /** Pro plan (the test's own call): the setup screen's ad slots 1-3 get these image URLs. */
    private fun slots(vararg urls: String): ActivityController<MainActivity> = SetupScreen.startSignedIn("pro").also { setup ->
        val b = setup.get().binding
        // The slot controls appear only once the pro plan has loaded.
        SetupScreen.idleUntil { b.adSlotToggleGroup.visibility == View.VISIBLE }
        // Each slot button selects that slot, and the URL field is then set for it. Missing urls
        // entries become "", which leaves the slot empty.
        for ((i, button) in listOf(b.adSlot1Button, b.adSlot2Button, b.adSlot3Button).withIndex()) {
            button.performClick()
            b.adImageUrlInput.setText(urls.getOrElse(i) { "" })
        }
    }

    @Test
    fun sb37_sponsorBugFromThePlatformOnTheOverlay() = SetupScreen.startSignedIn().use { setup ->
        accountOf(setup).houseAds = listOf(sponsorBug())
        open(setup).use { c ->
            val a = c.get()
            // The bitmap loads asynchronously, so the test waits for it before checking the
            // 200-pixel width.
            SetupScreen.idleUntil { a.scoreboardView.sponsorBug != null }
            assertEquals(200, a.scoreboardView.sponsorBug!!.width)
        }
    }

    @Test
    fun sb38_adBreakShowsTheSlotImageFullFrameForItsDuration() = slots("", creative("slot-2.png", 640, 360)).use { setup ->
        open(setup).use { c ->
            val a = c.get()
            // With slot 1 empty and slot 2 holding the 640 x 360 image, the test expects this
            // button to show that 640-wide image.
            a.binding.giftButton.performClick()
            SetupScreen.idleUntil { a.scoreboardView.adVisible }
            assertEquals(640, a.scoreboardView.adImage!!.width)
            // Ten seconds later the break is over and the image must be gone.
            settle(10_000)
            assertFalse(a.scoreboardView.adVisible)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun adBreakFallsBackToTheLogoForAnEmptySlotAndFailsForAnImageThatDoesNotLoad() =
        slots("", "", SetupScreen.platform.url() + "ads/gone.png").use { setup ->
            open(setup).use { c ->
                val a = c.get()
                // Slot 3 points at an image the platform does not serve. The test expects a
                // failure toast and no ad.
                a.binding.donateButton.performClick()
                SetupScreen.idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.ad_break_failed_template, "image") }
                assertFalse(a.scoreboardView.adVisible)
                // For an empty slot, the ad break shows the app logo, which the test matches by
                // bitmap width.
                a.binding.shopButton.performClick()
                SetupScreen.idleUntil { a.scoreboardView.adVisible }
                assertTrue(a.scoreboardView.adImage!!.width == BitmapFactory.decodeResource(a.resources, R.drawable.playcam_logo).width)
            }
        }

    @Test
    fun sb39_lowerThirdOnASetBreakForItsCardTime() = SetupScreen.startSignedIn().use { setup ->
        accountOf(setup).houseAds = listOf(lowerThird())
        // The card fires on set breaks and stays up for 4000 ms.
        accountOf(setup).triggers = AdTriggers(lowerThird = LowerThirdTrigger(enabled = true, setBreak = true, setBreakCardMs = 4000))
        open(setup).use { c ->
            val a = c.get()
            goLive(a)
            // Advancing the set is the set break that triggers the card. The stream is live first.
            a.binding.scorePanels.currentSetIncrementButton.performClick()
            SetupScreen.idleUntil { a.scoreboardView.lowerThird != null }
            assertEquals(800, a.scoreboardView.lowerThird!!.width)
            // Advancing the card's own 4000 ms must remove it.
            settle(4000)
            assertNull(a.scoreboardView.lowerThird)
        }
    }

    @Test
    fun sb40_adImpressionsReportedToThePlatformAtStreamEnd() = SetupScreen.startSignedIn().use { setup ->
        val account = accountOf(setup)
        account.houseAds = listOf(sponsorBug(), lowerThird())
        // This card fires on score events and lasts 3000 ms, so one home point should produce one
        // card impression.
        account.triggers = AdTriggers(lowerThird = LowerThirdTrigger(enabled = true, fireOnScoreEvent = true, setBreakCardMs = 3000))
        open(setup).use { c ->
            val a = c.get()
            SetupScreen.idleUntil { a.scoreboardView.sponsorBug != null }
            Thread.sleep(1000) // before the broadcast: not on the stream
            goLive(a)
            a.binding.scorePanels.homeIncrementButton.performClick()
            SetupScreen.idleUntil { a.scoreboardView.lowerThird != null }
            settle(3000)
            // This press ends the broadcast, which is when impressions are reported.
            a.binding.cancelRetryButton.performClick()
            SetupScreen.idleUntil { account.impressions.size == 2 }
            // Sorting by placement puts "bug" before "lowerThird", so the destructuring always
            // assigns them in that order.
            val (bug, card) = account.impressions.sortedBy { it.placement }
            assertEquals(listOf("bug-1", 0L), listOf(bug.creativeId, bug.elapsedMs))
            // Under 1000 ms shows the second spent before going live is not counted as time on the
            // stream.
            assertTrue(bug.shownMs < 1000)
            // The card's impression names the score-event trigger and the account's stream key.
            assertEquals(listOf("lt-1", "scoreEvent", account.streamKey), listOf(card.creativeId, card.trigger, card.streamKey))
            // The bug stays up into the next broadcast, and is counted there again.
            goLive(a)
            a.binding.cancelRetryButton.performClick()
            SetupScreen.idleUntil { account.impressions.size == 3 }
            assertEquals(listOf("bug-1", 0L), account.impressions.last().let { listOf(it.creativeId, it.elapsedMs) })
        }
    }

    @Test
    fun scoreLowerThirdsKeepTheirSpacingAndPerSetLimit() = SetupScreen.startSignedIn().use { setup ->
        val account = accountOf(setup)
        account.houseAds = listOf(lowerThird())
        // Cards last 1 s and must be at least 2 s apart, with at most 2 per set.
        account.triggers = AdTriggers(lowerThird = LowerThirdTrigger(enabled = true, fireOnScoreEvent = true, setBreakCardMs = 1000,
            minSecondsBetween = 2, maxPerSet = 2))
        open(setup).use { c ->
            val a = c.get()
            goLive(a)
            // Points at 0 s (shown), at once (too soon), 2.1 s (shown), 4.2 s (the set's limit is reached); each card ends first.
            for ((pause, shown) in listOf(0L to true, 0L to false, 2_100L to true, 2_100L to false)) {
                Thread.sleep(pause)
                // Lets any card still showing reach its 1 s end before the next point.
                settle(1000)
                a.binding.scorePanels.homeIncrementButton.performClick()
                if (shown) SetupScreen.idleUntil { a.scoreboardView.lowerThird != null }
            }
            Thread.sleep(300)
            settle(1000)
            a.binding.cancelRetryButton.performClick()
            // Waits for the stream to return to idle and for the reports to arrive before counting
            // the lower-third impressions.
            SetupScreen.idleUntil { a.streamState == ScoreboardActivity.StreamState.IDLE && account.impressions.isNotEmpty() }
            assertEquals(2, account.impressions.count { it.placement == "lowerThird" })
        }
    }
}
