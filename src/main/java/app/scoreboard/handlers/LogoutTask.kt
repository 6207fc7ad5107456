/*
 * Signs the user out locally after a best-effort server logout, clearing the token, stream
 * credentials and cached feature flags before updating the UI.
 */
package app.scoreboard.handlers

import android.widget.Toast
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.FeatureGate
import com.lorrinia.scoreboard3.ui.MainActivity

class LogoutTask(private val activity: MainActivity) {
    suspend fun run() {
        // The result is ignored, so local sign-out proceeds even when the server call fails.
        kotlin.runCatching { activity.apiService.logout() }
        activity.tokenStore.clear()
        MainActivity.clearStreamCredentials(activity)
        FeatureGate.cache(activity, null)
        activity.showStatusMessage(activity.getString(R.string.account_status_signed_out))
        activity.updateAdControls()
        Toast.makeText(activity, R.string.account_sign_out, Toast.LENGTH_SHORT).show()
    }
}
