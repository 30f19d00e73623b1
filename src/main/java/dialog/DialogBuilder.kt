package dialog

import androidx.appcompat.app.AlertDialog

/** The app's alert dialogs. */
typealias DialogBuilder = AlertDialog.Builder
