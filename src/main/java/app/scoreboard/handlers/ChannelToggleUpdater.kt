/*
 * Sends a request turning one channel on or off and shows the outcome. After the call the switch
 * is re-enabled. On success the status label shows the new state; on failure the switch is flipped
 * back and the server's error body decides between a limit dialog and a short toast.
 */
package app.scoreboard.handlers

import android.widget.TextView
import android.widget.Toast
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.ChannelActiveBody
import com.lorrinia.scoreboard3.data.platform.ChannelErrorBody
import com.lorrinia.scoreboard3.data.platform.FeatureGate
import com.lorrinia.scoreboard3.ui.MainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.gson.Gson
import retrofit2.HttpException

class ChannelToggleUpdater(
    private val toggle: MaterialSwitch,
    private val activity: MainActivity,
    private val channelId: Long,
    private val enabled: Boolean,
    private val statusView: TextView,
) {
    suspend fun update() {
        // runCatching turns any exception from the request, HTTP errors included, into a failed
        // result.
        val result = runCatching {
            activity.apiService.setChannelActive(channelId, ChannelActiveBody(enabled))
        }
        toggle.isEnabled = true
        result.onSuccess { _ ->
            statusView.text = activity.getString(if (enabled) R.string.channel_status_on else R.string.channel_status_off)
        }
        result.onFailure { throwable ->
            toggle.isChecked = !enabled
            // Only an HTTP error yields a parsed body; other exceptions or an unparsable body
            // leave it null, which leads to the toast.
            val body = (throwable as? HttpException)?.let { ex ->
                runCatching { Gson().fromJson(ex.response()?.errorBody()?.string(), ChannelErrorBody::class.java) }.getOrNull()
            }
            if (body?.error == "channel_limit" || body?.error == "destination_not_allowed") {
                // A missing or blank server message falls back to the default text.
                val message = body.message?.takeIf { it.isNotBlank() } ?: activity.getString(R.string.channel_limit_default)
                var builder = MaterialAlertDialogBuilder(activity)
                builder = builder.setTitle(R.string.channel_limit_title).setMessage(message)
                builder = if (FeatureGate.load(activity).inAppUpgradeUi) {
                    builder.setPositiveButton(R.string.action_upgrade, MainDialogListener(activity, 1)).setNegativeButton(R.string.action_not_now, null)
                } else {
                    builder.setPositiveButton(android.R.string.ok, null)
                }
                builder.show()
            } else {
                Toast.makeText(activity, R.string.channel_update_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
