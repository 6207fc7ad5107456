package com.lorrinia.scoreboard3.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import session.LiveSession
import standin.StandIns
import standin.platform.PlatformServer

/** The setup screen (MainActivity) as a person reaches it, against the stand-in platform (tests of J1-J27). */
object SetupScreen {
    val platform: PlatformServer get() = StandIns.platform

    /**
     * MainActivity started from its launcher intent, or from a VIEW intent for [link] (a deep link), resolved through the
     * manifest as Android does; resumed.
     */
    fun start(link: Uri? = null): ActivityController<MainActivity> {
        StandIns.platform
        val app = RuntimeEnvironment.getApplication()
        val intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = app.packageManager.queryIntentActivities(intent.setPackage(app.packageName), 0).single().activityInfo
        return Robolectric.buildActivity(MainActivity::class.java, intent.setClassName(app, info.name)).setup()
    }

    /** The web sign-in page as the browser uses it: its form, then the form sent; returns the playcam://auth?token= redirect. */
    fun webSignIn(email: String = "u${System.nanoTime()}@example.org", password: String = ""): Uri {
        val page = URL(PlatformApiClient.WEB_AUTH_URL).openConnection() as HttpURLConnection
        check(page.inputStream.reader().readText().contains("<form"))
        val post = URL(PlatformApiClient.WEB_AUTH_URL).openConnection() as HttpURLConnection
        post.instanceFollowRedirects = false
        post.doOutput = true
        post.outputStream.write("email=${URLEncoder.encode(email, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}".toByteArray())
        check(post.responseCode == 302) { "sign-in refused: ${post.responseCode}" }
        return Uri.parse(post.getHeaderField("Location"))
    }

    /**
     * Signs in on [screen] as the app does: web sign-in, then its redirect delivered to the screen as a VIEW intent (the
     * screen is singleTop); [before] sees the new account first (as the web app would change it). Waits for the account.
     */
    fun signIn(
        screen: ActivityController<MainActivity>,
        password: String = "",
        before: (PlatformServer.Account) -> Unit = {},
    ): PlatformServer.Account {
        val back = webSignIn(password = password)
        val account = StandIns.platform.account(back.getQueryParameter("token"))
        before(account)
        screen.newIntent(Intent(Intent.ACTION_VIEW, back))
        idleUntil { screen.get().account?.id == account.id }
        return account
    }

    /** The screen started from its launcher intent and signed in to a new account on [plan] (the test's own call). */
    fun startSignedIn(plan: String = "free", password: String = ""): ActivityController<MainActivity> =
        start().also { signIn(it, password) { account -> account.plan = plan } }

    /** Runs the main looper until [done] (work of the app's coroutines and network replies arrives there). */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Resets the process-wide state the screen leaves behind (managed event, remote session, live flag, assignment). */
    fun resetProcessState() {
        LiveSession.connection?.disconnect()
        LiveSession.listener = null
        LiveSession.managedEvent = false
        LiveSession.publishUrl = null
        LiveSession.eventName = null
        ScoreboardActivity.backPressEnabled = false
        EventAssignmentStore.INSTANCE.remember(RuntimeEnvironment.getApplication(), null)
    }
}
