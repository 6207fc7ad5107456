package app.scoreboard.handlers

import androidx.lifecycle.Lifecycle
import com.lorrinia.scoreboard3.data.platform.AcceptTermsBody
import com.lorrinia.scoreboard3.data.platform.EventAssignmentStore
import com.lorrinia.scoreboard3.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Mode 0 accepts the current terms and reloads the account. Mode 1 fetches the event (court)
 * assignment and remembers it; a failed request leaves the stored assignment as it was.
 */
class LoadAssignmentCoroutine(
    private val activity: MainActivity,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {
    /** The launch-block form: `launch(block = LoadAssignmentCoroutine(activity, null, mode))`. */
    constructor(activity: MainActivity, continuation: Continuation<*>?, mode: Int) : this(activity, mode)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        when (mode) {
            0 -> {
                runCatching { activity.apiService.acceptTerms(AcceptTermsBody(true)) }
                activity.refreshAccount()
            }
            else -> {
                val response = runCatching { activity.apiService.assignment() }.getOrNull() ?: return
                val assignment = response.assignment
                EventAssignmentStore.INSTANCE.remember(activity, assignment)
                if (assignment != null && assignment.isActive) {
                    EventAssignmentStore.INSTANCE.markSeen(activity)
                }
                // As in AccountLoadTask, the broadcast session is synced only while resumed.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    activity.syncBroadcastSession()
                }
            }
        }
    }
}
