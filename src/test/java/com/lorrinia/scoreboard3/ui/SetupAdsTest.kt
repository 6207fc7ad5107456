/*
 * Robolectric tests of MainActivity's ad section cover per-slot image URLs and device images, the
 * grants kept on picked images, the free plan's lock, and the sponsor banner built from the
 * account's house ads. proAds signs in on the pro plan, waits for the slot toggles and expands the
 * section when it is collapsed, so each of those tests starts with it open. Checks read the
 * stream_prefs preferences and the app content resolver's persisted URI permissions directly.
 */
package com.lorrinia.scoreboard3.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import com.google.android.material.button.MaterialButton
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.HouseAd
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The setup screen's ad section (J8-J13): customisation is a paid-plan feature, the sponsor banner comes from the platform. */
@RunWith(RobolectricTestRunner::class)
class SetupAdsTest {
    /**
     * A content URI given as the picker's result; only its string form and its grant are checked.
     */
    private val image = Uri.parse("content://com.android.providers.media.documents/document/image%3A7")

    @After
    fun reset() = SetupScreen.resetProcessState()

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("stream_prefs", 0)

    private fun grants() = RuntimeEnvironment.getApplication().contentResolver.persistedUriPermissions.map { it.uri }

    /** Signed in on the pro plan (the test's own call), with the ad section open. */
    private fun proAds(): ActivityController<MainActivity> = SetupScreen.startSignedIn("pro").also { c ->
        val b = c.get().binding
        // The slot toggles appear only once the pro plan has been loaded.
        SetupScreen.idleUntil { b.adSlotToggleGroup.visibility == View.VISIBLE }
        // The header toggles the body, so it is clicked only when the body is not already shown.
        if (b.adOverlaysBody.visibility != View.VISIBLE) b.adOverlaysHeader.performClick()
        assertEquals(View.VISIBLE, b.adOverlaysBody.visibility)
    }

    @Test
    fun j8_selectAdSlotShowsThatSlotsImage() = proAds().use { c ->
        val b = c.get().binding
        b.adImageUrlInput.setText("https://ads.example/one.png")
        b.adSlot2Button.performClick()
        // Slot 2 has no URL yet, so switching to it empties the field; slot 1's text comes back
        // when slot 1 is selected again.
        assertEquals("", b.adImageUrlInput.text.toString())
        // The selected slot's fill is its background tint in its current drawable state, and it
        // differs from the other slot's.
        val fill = { v: MaterialButton -> v.backgroundTintList!!.getColorForState(v.drawableState, 0) }
        assertNotEquals(fill(b.adSlot1Button), fill(b.adSlot2Button))
        b.adSlot1Button.performClick()
        assertEquals("https://ads.example/one.png", b.adImageUrlInput.text.toString())
    }

    @Test
    fun j9_adImageUrlSavedPerSlot() = proAds().use { c ->
        val b = c.get().binding
        b.adSlot3Button.performClick()
        // The surrounding spaces are trimmed when the URL is saved.
        b.adImageUrlInput.setText(" https://ads.example/three.png ")
        // Pausing the screen saves the field.
        c.pause()
        assertEquals("https://ads.example/three.png", prefs().getString("ad_image_url_slot_3", null))
        // The key without a slot suffix holds an empty string.
        assertEquals("", prefs().getString("ad_image_url", null))
    }

    @Test
    fun j10_chooseAdImageFromDeviceKeepsGrant() = proAds().use { c ->
        val b = c.get().binding
        b.adSlot2Button.performClick()
        b.selectAdImageButton.performClick()
        val screen = shadowOf(c.get())
        // The picker request is taken from the activity's started-for-result queue and answered
        // with the image URI and the read and persistable grant flags.
        val picker = screen.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        assertEquals(listOf("image/*"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        screen.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image).addFlags(flags))
        assertEquals(c.get().getString(R.string.ad_local_image_selected), b.adLocalImageText.text.toString())
        assertEquals(image.toString(), prefs().getString("ad_image_local_uri_slot_2", null))
        assertEquals(listOf(image), grants())
    }

    @Test
    fun j11_clearSlotImageReleasesGrant() {
        // The image sits under the key without a slot suffix, with its grant taken, before the
        // screen opens. Clearing it removes both the pref value and the grant.
        prefs().edit().putString("ad_image_local_uri", image.toString()).commit()
        RuntimeEnvironment.getApplication().contentResolver.takePersistableUriPermission(image, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        proAds().use { c ->
            val b = c.get().binding
            assertEquals(c.get().getString(R.string.ad_local_image_selected), b.adLocalImageText.text.toString())
            b.clearAdImageButton.performClick()
            assertEquals(c.get().getString(R.string.ad_local_image_none), b.adLocalImageText.text.toString())
            assertEquals("", prefs().getString("ad_image_local_uri", null))
            assertEquals(emptyList<Uri>(), grants())
        }
    }

    @Test
    fun j12_freePlanLocksAdCustomisationUntilUpgrade() = SetupScreen.startSignedIn().use { c ->
        val b = c.get().binding
        // On the free plan the slot toggles, the URL field and the picker row are all gone.
        for (v in listOf(b.adSlotToggleGroup, b.adImageUrlInputLayout, b.adPickerActionsRow)) assertEquals(View.GONE, v.visibility)
        // Raising the account to pro on the platform unlocks them after the next pause and resume.
        SetupScreen.platform.account(c.get().tokenStore.token).plan = "pro"
        c.pause().resume()
        SetupScreen.idleUntil { b.adSlotToggleGroup.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, b.adPickerActionsRow.visibility)
    }

    @Test
    fun j13_sponsorBannerFromPlatformAds() = SetupScreen.start().use { c ->
        // The account's house ad is an image the test uploads (the test's own call, as the web app would).
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB), "png", it) }
        val url = SetupScreen.platform.upload("sponsor-j13.png", png.toByteArray())
        SetupScreen.signIn(c) { it.houseAds = listOf(HouseAd("j13", "inAppBanner", "image", url, null)) }
        val b = c.get().binding
        SetupScreen.idleUntil { b.setupBannerAd.visibility == View.VISIBLE }
        // A width of 200 shows that the banner is the uploaded image.
        assertEquals(200, (b.setupBannerAd.drawable as BitmapDrawable).bitmap.width)
        assertEquals(View.VISIBLE, b.adOverlaysHeader.visibility)
    }

    @Test
    fun signedOutShowsNoAdSectionNorBanner() = SetupScreen.start().use { c ->
        val b = c.get().binding
        assertEquals(View.GONE, b.adOverlaysHeader.visibility)
        assertEquals(View.GONE, b.setupBannerAd.visibility)
    }
}
