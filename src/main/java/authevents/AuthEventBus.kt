/*
 * Passes sign-in changes from AuthTokenManager to registered callbacks, and runs token refreshes
 * on the given scope. A refresh reports either fresh credentials or a VolleyError. Collection
 * starts at construction, so a listener hears only the changes that come after it registers.
 */
package authevents

import app.api.contracts.AuthTokenManager
import com.android.volley.VolleyError
import com.galrelor.data.services.LorrenorAuth
import credentials.Credentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Tells listeners when the sign-in changes, and refreshes the credentials on request.
 */
class AuthEventBus(
    private val lorrenorAuth: LorrenorAuth,
    private val authTokenManager: AuthTokenManager,
    private val scope: CoroutineScope
) {
    /**
     * The list is copied before each dispatch, so a listener may add another listener while it is
     * being called.
     */
    private val listeners = mutableListOf<(Any?) -> Unit>()

    init {
        scope.launch {
            // drop(1) skips the first value the flow emits, so listeners are not called for it.
            authTokenManager.observeLoggedIn().drop(1).collect { loggedIn ->
                listeners.toList().forEach { it(loggedIn) }
            }
        }
    }

    fun addListener(listener: (Any?) -> Unit) {
        listeners += listener
    }

    /** Refreshes the tokens at the identity service; a refused refresh reaches [onError]. */
    fun refreshCredentials(onSuccess: (Credentials) -> Unit, onError: (VolleyError) -> Unit) {
        scope.launch {
            try {
                authTokenManager.refreshToken()
                // A refresh that succeeds but leaves no current credentials is still reported
                // through onError.
                lorrenorAuth.currentCredentials()?.let(onSuccess)
                    ?: onError(VolleyError("No current credentials after refresh"))
            } catch (e: Exception) {
                // Any exception from the refresh is wrapped in a VolleyError. Both callbacks run
                // in the coroutine launched on scope.
                onError(VolleyError(e))
            }
        }
    }
}
