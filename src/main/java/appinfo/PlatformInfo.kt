package appinfo

import android.os.Build

/**
 * The platform part of the ConsPlat App-Id header.
 */
object PlatformInfo {
    fun platform(): String = "Android ${Build.VERSION.RELEASE}"
}
