package user

import com.weldaza.fma.feature.profile.domain.LoginStatus

/** The app's user as a booking sees them: signed in or not. */
data class UserState(val loginStatus: LoginStatus)
