/*
 * Colours a custom tab's toolbar from the app theme.
 */
package customtabs

import android.content.Context
import android.util.TypedValue
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Gives the custom tab's toolbar the app theme's primary colour.
 */
fun CustomTabsIntent.Builder.applyAppColors(context: Context): CustomTabsIntent.Builder {
    val color = TypedValue()
    // When the theme defines no colorPrimary, the builder is returned unchanged and keeps the
    // default toolbar colour.
    if (context.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, color, true)) {
        setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(color.data).build())
    }
    return this
}
