package app.api.contracts

import com.galrelor.android.auth.okhttp.domain.model.AccessToken
import com.weldaza.fma.core.domain.UserLogoutEvent
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import kotlinx.coroutines.flow.Flow

/**
 * Pairs each logout with the access token current at the time, for analytics.
 */
interface LogoutReportingService {
    fun reportLogout(logoutReason: LogoutReason, source: UserLogoutEvent.LogoutSource)
    fun recordAccessToken(token: AccessToken)
    fun userLoggedOutEvents(): Flow<UserLogoutEvent>
}
