/*
 * Stand-in for the device's saved sign-in credentials (the platform credential store): the app
 * saves none to it in this build, so clearing them only runs the callback.
 */
package credentials

class DeviceCredentials : CredentialsManager {
    override fun clearCredentials(callback: (() -> Unit)?) {
        callback?.invoke()
    }
}
