/*
 * Requests account deletion with a password and turns the outcome into one error string that is
 * null on success. On success, it clears the local auth, stream credentials and feature gate
 * cache, then shows the signed-out status and a success toast. On failure, it shows a single toast
 * with the reason, taken from the status code or from the parsed error body.
 */
package app.scoreboard.handlers

import android.widget.Toast
import com.lorrinia.playcam.R
import com.lorrinia.scoreboard3.data.platform.DeleteAccountBody
import com.lorrinia.scoreboard3.data.platform.FeatureGate
import com.lorrinia.scoreboard3.ui.MainActivity
import com.google.gson.JsonParser
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class DeleteAccountTask(
    private val activity: MainActivity,
    private val password: String?,
) : suspend (CoroutineScope) -> Unit {
    /** The launch-block form AccountDeleteListener uses. */
    constructor(activity: MainActivity, password: String?, continuation: Continuation<*>?) : this(activity, password)

    override suspend fun invoke(scope: CoroutineScope) = run()

    /**
     * Deletes the account, confirmed with [password]. On success the local auth is cleared and the
     * signed-out status is shown; otherwise a toast explains why the deletion failed.
     */
    suspend fun run() {
        // runCatching turns a thrown network error into a null response, so that case flows
        // through the when below instead of escaping run.
        val result = runCatching { activity.apiService.deleteAccount(DeleteAccountBody(password)) }
        val response = result.getOrNull()
        // Branch order matters: success first, then no response, then 401 and 503 by code, and
        // only then the body lookup. For example, a 401 never reads the error body.
        val errorMessage = when {
            response != null && response.isSuccessful -> {
                activity.tokenStore.clear()
                MainActivity.clearStreamCredentials(activity)
                FeatureGate.cache(activity, null)
                activity.showStatusMessage(activity.getString(R.string.account_status_signed_out))
                activity.updateAdControls()
                Toast.makeText(activity, R.string.account_delete_success, Toast.LENGTH_LONG).show()
                // Null marks success, so the failure toast at the end is skipped.
                null
            }
            // This is reached only when the call threw; it uses the exception's message, or
            // "network error" if that is null.
            response == null -> result.exceptionOrNull()?.message ?: "network error"
            response.code() == 401 -> activity.getString(R.string.account_session_expired)
            response.code() == 503 -> activity.getString(R.string.account_delete_retry)
            else -> {
                // Each parse step is wrapped, so an unreadable or non-JSON body gives a null json
                // and every lookup below falls through to the generic strings.
                val body = runCatching { response.errorBody()?.string() }.getOrNull() ?: ""
                val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
                // Prefer the password field error from the body's details, then its message,
                // detail or error entry.
                runCatching {
                    // The password entry may be an array, in which case its first element is used,
                    // or a single value. For example, {"details":{"fieldErrors":{"password":["Too
                    // short"]}}} yields "Too short"; a blank result is skipped.
                    json?.getAsJsonObject("details")?.getAsJsonObject("fieldErrors")
                        ?.get("password")?.let { field ->
                            if (field.isJsonArray) field.asJsonArray.firstOrNull()?.asString else field.asString
                        }
                }.getOrNull()?.takeIf { it.isNotBlank() }
                    ?: MainActivity.getJsonString(json, "message")
                    ?: MainActivity.getJsonString(json, "detail")
                    ?: MainActivity.getJsonString(json, "error")
                    ?: if (response.code() in 400..499 && activity.account?.hasPassword == true)
                        // For example, a 403 with no usable body on an account whose hasPassword
                        // is true gets this text. A 500, a null account or an account without a
                        // password gets account_delete_generic.
                        activity.getString(R.string.account_delete_generic_pw)
                    else
                        activity.getString(R.string.account_delete_generic)
            }
        }
        if (errorMessage != null) {
            Toast.makeText(
                activity,
                activity.getString(R.string.account_delete_failed, errorMessage),
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
