package locationpicker

/** What became of the picker's work: loading, done, failed, or the app must sign in or restart. */
sealed class Result2 {
    object Loading : Result2()
    object Success : Result2()
    object Reauth : Result2()
    object Restart : Result2()
    data class Error(val error: Throwable) : Result2()
}
