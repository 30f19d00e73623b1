package config

import android.net.Uri

/**
 * Where the app opens by default; a link to it only selects the start tab.
 */
class NavigationConfig {
    fun defaultDestination(): Uri = Uri.parse("fma://home")
}
