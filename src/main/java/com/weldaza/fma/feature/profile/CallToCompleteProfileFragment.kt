package com.weldaza.fma.feature.profile

/** Asks the user to complete the profile fields a studio requires before an action. */
class CallToCompleteProfileFragment {
    enum class Action { BOOK }
}
