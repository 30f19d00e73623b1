package viewstate

/**
 * The outcome a screen reports for a load: only its failure is carried, with the exception.
 */
sealed class Result {
    data class Error(val exception: Exception) : Result()
}
