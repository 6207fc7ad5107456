/*
 * Loads the signed-in account and then refreshes the main screen from it: the result is cached in
 * FeatureGate, and then the ingest endpoint, broadcast session, account status, terms prompt, ad
 * controls, air sponsor and channels are updated in that order. An HTTP 401 signs the user out
 * locally, a 429 shows a busy notice, and any other failure puts an error into the title view.
 */
package app.scoreboard.handlers

import androidx.lifecycle.Lifecycle
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.FeatureGate
import com.lorrinia.scoreboard3.ui.MainActivity
import retrofit2.HttpException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * As a suspend function type, an instance can be passed straight to launch as its block; invoke
 * only forwards to run.
 */
class AccountLoadTask(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    /** The launch-block form: `launch(block = AccountLoadTask(activity, null))`. */
    constructor(activity: MainActivity, continuation: Continuation<*>?) : this(activity)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            val account = activity.apiService.account()
            FeatureGate.cache(activity, account)
            MainActivity.fetchIngestEndpoint(activity)
            // The broadcast session syncs only while the activity is at least RESUMED; otherwise
            // this step is skipped and the later refreshes still run.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                activity.syncBroadcastSession()
            }
            MainActivity.showAccountStatus(activity, account)
            MainActivity.showTermsPrompt(activity, account)
            activity.updateAdControls()
            MainActivity.refreshAirSponsor(activity)
            MainActivity.loadChannels(activity)
        } catch (e: HttpException) {
            if (e.code() == 401) {
                // The session expired: drop the stored auth and stream credentials.
                activity.tokenStore.clear()
                MainActivity.clearStreamCredentials(activity)
                FeatureGate.cache(activity, null)
                activity.showStatusMessage(activity.getString(R.string.account_session_expired))
                activity.updateAdControls()
            } else if (e.code() == 429) {
                activity.binding.titleView.text = activity.getString(R.string.account_busy)
            } else {
                // Any other status, for example 500, appears as "HTTP 500" inside the
                // account_error text.
                activity.binding.titleView.text = activity.getString(R.string.account_error, "HTTP ${e.code()}")
            }
        } catch (e: Exception) {
            // This also catches non-HTTP failures thrown by the refresh steps after a successful
            // fetch; a null message falls back to "network error".
            activity.binding.titleView.text = activity.getString(R.string.account_error, e.message ?: "network error")
        }
    }
}
