package browser

import android.content.Context
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import theme.ThemeUtils

/** Colours the custom tab's toolbar with the app theme's primary colour. */
fun CustomTabsIntent.Builder.applyTheme(context: Context): CustomTabsIntent.Builder = setDefaultColorSchemeParams(
    CustomTabColorSchemeParams.Builder()
        .setToolbarColor(ThemeUtils.resolveColorAttribute(context, androidx.appcompat.R.attr.colorPrimary))
        .build()
)
