/*
 * Robolectric tests drive MainActivity's account section against the platform server from
 * SetupScreen. They cover web sign-in and switching accounts, the status text with plan, streams,
 * hours and trial, error states, terms, sign-out, deletion and the past-games link. Helpers read
 * the latest AlertDialog and its message and the status text, and find the first EditText in a
 * dialog's view tree. call sends a bearer-token request straight to the platform, outside the app,
 * so a test can change the account's server-side state or use up its rate limit as another client
 * would.
 */
package com.lorrinia.scoreboard3.ui

import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.AccountComp
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.platform.PlatformServer

/** The setup screen's account jobs (J14, J16-J19, J21) against the stand-in platform, and the error paths they rest on. */
@RunWith(RobolectricTestRunner::class)
class SetupAccountTest {
    private val platform = SetupScreen.platform

    @After
    fun reset() = SetupScreen.resetProcessState()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text
    private fun status(a: MainActivity) = a.binding.accountStatusText.text.toString()
    /**
     * Depth-first: returns v itself if it is an EditText, otherwise the first EditText found among
     * its children in order, or null if there is none.
     */
    private fun editText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    /** A request with the device token from elsewhere (another client of the same account); returns the status. */
    private fun call(method: String, path: String, token: String?): Int {
        // The path is appended without a slash, so BASE_URL is expected to end in one and paths
        // are written without a leading one.
        val http = URL(PlatformApiClient.BASE_URL + path).openConnection() as HttpURLConnection
        http.requestMethod = method
        http.setRequestProperty("Authorization", "Bearer $token")
        // Reading responseCode sends the request; the connection is closed before the status is
        // returned.
        return http.responseCode.also { http.disconnect() }
    }

    /**
     * The connect button opens the web sign-in URL; SetupScreen.signIn then completes sign-in, and
     * the stored token must belong to the account it returns.
     */
    @Test
    fun j14_connectAccountThroughWebSignIn() = SetupScreen.start().use { c ->
        val a = c.get()
        a.binding.accountConnectButton.performClick()
        assertEquals(PlatformApiClient.WEB_AUTH_URL, shadowOf(a).nextStartedActivity.dataString)
        val account = SetupScreen.signIn(c)
        assertEquals(account, platform.account(a.tokenStore.token))
        // startsWith, because more status lines follow the first.
        assertTrue(status(a).startsWith(a.getString(R.string.account_status_signed_in, account.email, "Free")))
        assertEquals(View.VISIBLE, a.binding.accountSignOutButton.visibility)
    }

    /**
     * The app starts from a sign-in link. A second link while signed in asks first, and the first
     * token stays until the user confirms.
     */
    @Test
    fun j14_signInLinkAtLaunchThenSwitchAccountAfterConfirm() {
        val first = SetupScreen.webSignIn()
        SetupScreen.start(first).use { c ->
            val a = c.get()
            SetupScreen.idleUntil { a.account != null }
            val second = SetupScreen.webSignIn()
            c.newIntent(Intent(Intent.ACTION_VIEW, second))
            val ask = dialog()
            assertEquals(a.getString(R.string.auth_switch_account_message), message(ask).toString())
            // Until confirmation, the stored token is still the token query parameter of the first
            // link.
            assertEquals(first.getQueryParameter("token"), a.tokenStore.token)
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val other = platform.account(second.getQueryParameter("token"))
            SetupScreen.idleUntil { a.account?.id == other.id }
            assertEquals(second.getQueryParameter("token"), a.tokenStore.token)
        }
    }

    /**
     * The plan still reads "Free" while the account has a pro comp; the comp shows only in the
     * trial banner.
     */
    @Test
    fun j16_accountStatusShowsPlanStreamsHoursAndTrial() = SetupScreen.start().use { c ->
        val a = c.get()
        val account = SetupScreen.signIn(c) {
            it.streamsUsed = 1
            it.hoursUsed = 1.5
            it.comp = AccountComp("pro", "2030-01-15T12:00:00Z", "trial")
        }
        // With one stream used, 2 of FREE_STREAMS_PER_MONTH remain; 1.5 hours is shown with two
        // decimals as "1.50".
        assertEquals(listOf(a.getString(R.string.account_status_signed_in, account.email, "Free"),
            a.getString(R.string.account_streams_remaining, 2, PlatformServer.FREE_STREAMS_PER_MONTH),
            a.getString(R.string.account_hours_this_month, "1.50")), status(a).lines())
        assertEquals(View.VISIBLE, a.binding.accountTrialBanner.visibility)
        assertTrue(a.binding.accountTrialBanner.text.startsWith("Pro trial until "))
        assertTrue(a.binding.accountTrialBanner.text.contains("2030"))
    }

    /**
     * A plain HTTP error and a rate-limit answer each give their own status text, and neither of
     * them signs out.
     */
    @Test
    fun j16_otherErrorThenTooManyRequestsShowTheirText() = SetupScreen.startSignedIn().use { c ->
        val a = c.get()
        val account = platform.account(a.tokenStore.token)
        // A fault while the platform answers (it cannot write NaN as JSON, and answers 400).
        account.hoursUsed = Double.NaN
        // Pausing and resuming makes the screen fetch the account again.
        c.pause().resume()
        SetupScreen.idleUntil { status(a) == a.getString(R.string.account_error, "HTTP 400") }
        account.hoursUsed = 0.0
        var tries = 0
        // Repeats channel requests with the device's token until one returns 429. The check fails
        // the test once more than REQUESTS_PER_MINUTE tries pass without one, so the loop cannot
        // run forever.
        while (call("GET", "api/me/channels", a.tokenStore.token) != 429) check(++tries <= PlatformServer.REQUESTS_PER_MINUTE)
        c.pause().resume()
        // With the token's quota used up, the screen's own fetch gets 429 and shows the busy text.
        SetupScreen.idleUntil { status(a) == a.getString(R.string.account_busy) }
        assertTrue(a.tokenStore.isSignedIn())
    }

    /**
     * Once the platform answers 204, this device's token is revoked. On the next load the screen
     * clears the token and the stored RTMP key and hides the sign-out button.
     */
    @Test
    fun j16_revokedTokenSignsOutLocally() = SetupScreen.startSignedIn().use { c ->
        val a = c.get()
        val prefs = a.getSharedPreferences("stream_prefs", 0)
        // Signing in stored a stream key in the prefs.
        assertNotNull(prefs.getString("server_rtmp_key", null))
        // Signed out of this device on the web.
        assertEquals(204, call("POST", "api/auth/device/logout", a.tokenStore.token))
        c.pause().resume()
        SetupScreen.idleUntil { status(a) == a.getString(R.string.account_session_expired) }
        assertFalse(a.tokenStore.isSignedIn())
        assertNull(prefs.getString("server_rtmp_key", null))
        assertEquals(View.GONE, a.binding.accountSignOutButton.visibility)
    }

    /**
     * A fresh sign-in has terms pending, so the terms dialog shows. Its message links to the terms
     * page and then the privacy page.
     */
    @Test
    fun j17_acceptCurrentTerms() = SetupScreen.start().use { c ->
        val a = c.get()
        val account = SetupScreen.signIn(c)
        assertTrue(a.account!!.termsPending)
        val terms = dialog()
        val links = (message(terms) as Spanned).let { it.getSpans(0, it.length, URLSpan::class.java) }.map { it.url }
        assertEquals(listOf(PlatformApiClient.WEB_TERMS_URL, PlatformApiClient.WEB_PRIVACY_URL), links)
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        SetupScreen.idleUntil { a.account?.termsPending == false }
        // Accepting records the server's current terms version on the account.
        assertEquals(PlatformServer.TERMS_VERSION, account.termsAccepted)
    }

    /**
     * Sign-out also ends the token on the platform, not just on the device, and removes the stored
     * stream key.
     */
    @Test
    fun j18_signOut() = SetupScreen.startSignedIn().use { c ->
        val a = c.get()
        val token = a.tokenStore.token
        a.binding.accountSignOutButton.performClick()
        SetupScreen.idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.account_sign_out) }
        assertNull(platform.account(token))
        assertFalse(a.tokenStore.isSignedIn())
        assertEquals(a.getString(R.string.account_status_signed_out), status(a))
        assertNull(a.getSharedPreferences("stream_prefs", 0).getString("server_rtmp_key", null))
    }

    @Test
    fun j19_deleteAccountWithItsPassword() = SetupScreen.startSignedIn(password = "secret").use { c ->
        val a = c.get()
        val token = a.tokenStore.token
        a.binding.accountDeleteButton.performClick()
        val confirm = dialog()
        // The password field is the first EditText in the dialog's view tree.
        editText(confirm.window!!.decorView)!!.setText("secret")
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        SetupScreen.idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.account_delete_success) }
        assertNull(platform.account(token))
        assertFalse(a.tokenStore.isSignedIn())
        assertEquals(a.getString(R.string.account_status_signed_out), status(a))
    }

    /**
     * Deletion is refused three times: while ScoreboardActivity.backPressEnabled is set, with the
     * password left empty, and with a wrong password.
     */
    @Test
    fun j19_deleteRefusedWhileLiveOrWithoutTheRightPassword() = SetupScreen.startSignedIn(password = "secret").use { c ->
        val a = c.get()
        val before = ShadowDialog.getLatestDialog()
        // While this static flag is set, the delete button only shows a toast and opens no dialog.
        // The flag is cleared again before the next step.
        ScoreboardActivity.backPressEnabled = true
        a.binding.accountDeleteButton.performClick()
        assertEquals(a.getString(R.string.account_delete_while_live), ShadowToast.getTextOfLatestToast())
        assertSame(before, ShadowDialog.getLatestDialog())
        ScoreboardActivity.backPressEnabled = false

        a.binding.accountDeleteButton.performClick()
        // Confirming with the field left empty shows the password-required toast.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        SetupScreen.idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.account_delete_password_required) }

        a.binding.accountDeleteButton.performClick()
        val confirm = dialog()
        editText(confirm.window!!.decorView)!!.setText("guess")
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The platform's refusal text is carried into the failure message.
        val refused = a.getString(R.string.account_delete_failed, "The password is not correct.")
        SetupScreen.idleUntil { ShadowToast.getTextOfLatestToast() == refused }
        // After the refused attempts the device stays signed in and the account still exists.
        assertTrue(a.tokenStore.isSignedIn())
        assertNotNull(platform.account(a.tokenStore.token))
    }

    @Test
    fun j21_pastGamesOpenTheWebApp() = SetupScreen.startSignedIn().use { c ->
        val a = c.get()
        assertEquals(View.VISIBLE, a.binding.pastGamesButton.visibility)
        a.binding.pastGamesButton.performClick()
        assertEquals(PlatformApiClient.WEB_APP_URL, shadowOf(a).nextStartedActivity.dataString)
    }
}
