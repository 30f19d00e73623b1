package com.weldaza.fma.feature.profile.presentation

/** The errors the profile editor's field validators report. */
object ProfileEditorValidator {
    interface Error

    /** A required field was left empty or blank. */
    object BlankValueError : Error
}
