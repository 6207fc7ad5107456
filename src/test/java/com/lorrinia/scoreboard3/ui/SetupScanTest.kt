package com.lorrinia.scoreboard3.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The hidden code scanner on the setup screen (J15): 15 taps on the title, then the camera sees a QR code. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetupScanTest {
    /**
     * JUnit deletes this folder after each test.
     */
    @get:Rule
    val files = TemporaryFolder()

    @After
    fun reset() {
        System.clearProperty(GmsBarcodeScanner.FRAME_PROPERTY)
        SetupScreen.resetProcessState()
    }

    /** Shows the camera a QR code of [text] (a PNG frame) and taps the title 15 times. */
    private fun scan(c: ActivityController<MainActivity>, text: String) {
        // A 300×300 matrix in which bits[x, y] is true for dark modules.
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) frame.setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
        val png = files.newFile("frame.png")
        // PNG is lossless, so the quality argument 100 has no effect.
        png.writeBytes(ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        System.setProperty(GmsBarcodeScanner.FRAME_PROPERTY, png.path)
        // The frame must be named first: the scanner reads the property when the scan starts.
        repeat(15) { c.get().binding.appTitle.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // Deleted after the looper ran, so the next scan can create "frame.png" again; newFile
        // throws if the file exists.
        png.delete()
    }

    @Test
    fun j15_hiddenScanOpensWebLinkSignsInOrEntersManagedEvent() = SetupScreen.start().use { c ->
        val a = c.get()
        scan(c, PlatformApiClient.WEB_APP_URL)
        // A web link is opened as a VIEW intent carrying that URL.
        assertEquals(PlatformApiClient.WEB_APP_URL, shadowOf(a).nextStartedActivity.dataString)

        val signIn = SetupScreen.webSignIn()
        scan(c, signIn.toString())
        // Sign-in goes over the network, so this waits for the account instead of idling once.
        SetupScreen.idleUntil { a.account != null }
        assertEquals(signIn.getQueryParameter("token"), a.tokenStore.token)

        // Here the publish URL is not percent-encoded inside the link.
        scan(c, "playcam://event?publish=rtmp://box.local/court1&name=Finals")
        assertEquals("Managed event mode — Finals", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, a.binding.managedEventBanner.visibility)
        assertEquals(View.GONE, a.binding.accountStatusText.visibility)
    }
}
