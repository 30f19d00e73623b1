package site

import android.content.Context
import java.time.ZoneId

/**
 * Settings of the site the app shops at, kept in the app's "site_settings" preferences.
 */
class SiteSettings(val timeZone: ZoneId?) {
    companion object {
        fun forApplication(context: Context): SiteSettings =
            SiteSettings(
                context.getSharedPreferences("site_settings", Context.MODE_PRIVATE)
                    .getString("time_zone", null)?.let { ZoneId.of(it) }
            )
    }
}
