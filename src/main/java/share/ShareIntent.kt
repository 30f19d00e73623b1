package share

import android.content.Context
import android.content.Intent

/** A chooser sharing [message] as plain text under [title]. */
fun createShareIntent(@Suppress("UNUSED_PARAMETER") context: Context, message: String, title: String?): Intent =
    Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message).putExtra(Intent.EXTRA_SUBJECT, title),
        title,
    )
