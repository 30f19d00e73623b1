package appstate

/**
 * How choosing a location ended: the app's data loaded for it, failed, needs the user to sign in
 * again, or is still loading.
 */
sealed class LocationPickerState {
    object Loading : LocationPickerState()
    object Success : LocationPickerState()
    object ReauthRequired : LocationPickerState()
    data class Failure(val error: Throwable) : LocationPickerState()
}
