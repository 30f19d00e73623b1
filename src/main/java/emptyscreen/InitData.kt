package emptyscreen

import androidx.annotation.StringRes

/**
 * What an empty screen shows: its message, and whether it offers its button.
 */
data class InitData(@StringRes val messageRes: Int, val showButton: Boolean = false)
