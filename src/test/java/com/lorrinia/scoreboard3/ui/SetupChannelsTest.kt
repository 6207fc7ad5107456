/*
 * Robolectric tests of the setup screen's channel list, which holds one row per connected channel
 * with a switch and a status text, read by index from channelsContainer. Turning a switch on goes
 * to the platform; the row's status and the account's channel flag show the outcome. When the
 * plan's limit refuses a further active channel, the switch returns to off and a dialog offers the
 * web upgrade page.
 */
package com.lorrinia.scoreboard3.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.materialswitch.MaterialSwitch
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.PlatformApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account's destination channels on the setup screen (J20) and the plan's channel limit. */
@RunWith(RobolectricTestRunner::class)
class SetupChannelsTest {
    @After
    fun reset() = SetupScreen.resetProcessState()

    private fun row(a: MainActivity, i: Int) = a.binding.channelsContainer.getChildAt(i)
    private fun toggle(a: MainActivity, i: Int) = row(a, i).findViewById<MaterialSwitch>(R.id.channelSwitch)
    private fun status(a: MainActivity, i: Int) = row(a, i).findViewById<TextView>(R.id.channelStatus).text.toString()

    @Test
    fun j20_listChannelsAndToggleOne() = SetupScreen.start().use { c ->
        val a = c.get()
        val account = SetupScreen.signIn(c) { it.connect("youtube", "YouTube") }
        SetupScreen.idleUntil { a.binding.channelsContainer.childCount == 1 }
        assertEquals(View.VISIBLE, a.binding.channelsLabel.visibility)
        assertEquals("YouTube", row(a, 0).findViewById<TextView>(R.id.channelLabel).text.toString())
        assertEquals(a.getString(R.string.channel_status_off), status(a, 0))
        // The status changes only after the platform has answered, hence the poll.
        toggle(a, 0).performClick()
        SetupScreen.idleUntil { status(a, 0) == a.getString(R.string.channel_status_on) }
        assertTrue(account.channels[0].active)
    }

    @Test
    fun j20_channelLimitShowsDialogRevertsSwitchAndOffersUpgrade() = SetupScreen.start().use { c ->
        val a = c.get()
        val account = SetupScreen.signIn(c) {
            it.connect("youtube", "YouTube")
            it.connect("twitch", "Twitch")
            it.inAppUpgradeUi = true
        }
        SetupScreen.idleUntil { a.binding.channelsContainer.childCount == 2 }
        // The plan allows one active channel, per the dialog text, so turning the first one on
        // succeeds.
        toggle(a, 0).performClick()
        SetupScreen.idleUntil { status(a, 0) == a.getString(R.string.channel_status_on) }
        // The latest dialog, the terms dialog from signing in, is kept so the limit dialog can be
        // told apart from it.
        val terms = ShadowDialog.getLatestDialog()
        toggle(a, 1).performClick()
        // The switch is enabled again once the platform's refusal has been handled; it is then
        // unchecked and the channel stays inactive.
        SetupScreen.idleUntil { toggle(a, 1).isEnabled }
        assertFalse(toggle(a, 1).isChecked)
        assertFalse(account.channels[1].active)
        val limit = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(limit !== terms)
        assertEquals("Your plan allows 1 active channel(s).", limit.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button opens the web upgrade page.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        SetupScreen.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(PlatformApiClient.WEB_UPGRADE_URL, shadowOf(a).nextStartedActivity.dataString)
    }
}
