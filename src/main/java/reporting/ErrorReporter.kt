package reporting

import logging.Logs

/** Reports an error the user met to the app's log. */
object ErrorReporter {
    fun report(message: String) {
        Logs.error("ErrorReporter", message)
    }
}
