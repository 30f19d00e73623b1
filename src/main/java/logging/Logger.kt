package logging

import android.util.Log

/** The app's logger: tagged lines to the Android log. */
object Logger {
    fun tag(tag: String): TaggedLogger = TaggedLogger(tag)

    fun log(tag: String, message: String) = tag(tag).log(message)
}

class TaggedLogger(private val tag: String) {
    fun log(message: String) { Log.d(tag, message) }
    fun debug(message: String) { Log.d(tag, message) }
    fun info(message: String) { Log.i(tag, message) }
    fun error(throwable: Throwable, message: String) { Log.e(tag, message, throwable) }
}

/** The same logger under the name the checkout code uses; error(tag, message) logs an error line. */
object Logs {
    fun tag(tag: String): TaggedLogger = Logger.tag(tag)

    fun error(tag: String, message: String) { Log.e(tag, message) }
}
