package app.api.contracts

import com.weldaza.fma.feature.profile.domain.UserIdentity.UserIdentityInfo
import kotlinx.coroutines.flow.Flow

/**
 * Provides information about the current user's identity. This is a source of truth for other areas
 * to retrieve current user information.
 */
interface UserIdentityRepository {

    /**
     * @return A [UserIdentityInfo] which describes the current user's information.
     */
    fun getUserIdentity(): UserIdentityInfo

    /**
     * @property source used to determine the origin of the method's fetch request
     * @return A list of all user identity associated with the current logged in user
     */
    suspend fun getUserIdentities(source: FetchOptions?): List<UserIdentityInfo>?

    /**
     *A flow for users user identity information.
     *
     * @return [Flow<UserIdentityInfo>]
     */
    fun observeUserIdentity(): Flow<UserIdentityInfo?>

    /**
     * Saving is a plain call, while clearing suspends. observeUserIdentity may emit null even
     * though getUserIdentity returns a non-null value, so observers must handle the case where no
     * identity is present.
     */
    fun saveUserIdentity(userIdentityInfo: UserIdentityInfo)

    suspend fun clearUserIdentity()
}
