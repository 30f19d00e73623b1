package com.weldaza.fma.feature.notifications.domain.interactors

import android.util.Log

/**
 * Stand-in: registers the signed-in user's device for push notifications. This build has no push
 * service, so it only logs the request.
 */
class RegisterUser {
    fun execute() {
        Log.i("RegisterUser", "push registration requested; no push service in this build")
    }
}
