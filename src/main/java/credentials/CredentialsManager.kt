package credentials

/** The sign-in credentials the device keeps for the app. */
interface CredentialsManager {
    fun clearCredentials(callback: (() -> Unit)?)
}
