package customtabs

import android.content.Context
import androidx.browser.customtabs.CustomTabsIntent

/** A custom tab showing the page title, as the app's tabs do. */
fun CustomTabsIntent.Builder.branded(@Suppress("UNUSED_PARAMETER") context: Context): CustomTabsIntent.Builder =
    setShowTitle(true)
