/*
 * Translates the remote live-edit record into a ButtonState and back again.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.GymLiveEdit
import com.weldaza.fma.core.domain.ButtonState

internal fun GymLiveEdit?.toLiveEditDomain(enableFitmetrixConfig: Boolean): ButtonState {
    // The flag and a non-null record are both required; for example, a record that is present
    // while the flag is false still yields Hidden.
    return if (enableFitmetrixConfig && this != null) {
        ButtonState.FmxEnabled(
            buttonLabel = this.buttonName ?: "",
            urlTemplate = this.fitmetrixUrl ?: ""
        )
    } else ButtonState.Hidden
}

internal fun ButtonState.toLiveEditData(): GymLiveEdit? {
    return when (this) {
        // Hidden maps back to null, and allowLiveEdit is always written as null, so it is lost on
        // the way back.
        ButtonState.Hidden -> null
        is ButtonState.FmxEnabled -> GymLiveEdit(
            buttonName = buttonLabel,
            fitmetrixUrl = urlTemplate,
            allowLiveEdit = null
        )
    }
}
