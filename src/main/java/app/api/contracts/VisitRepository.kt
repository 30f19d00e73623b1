package app.api.contracts

import com.weldaza.fma.core.domain.HomeEntity
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import kotlinx.coroutines.flow.Flow

/**
 * Guest visits are included only when includeGuestVisits asks for them. source is required, with
 * no default.
 */
interface VisitRepository {

    /**
     * @property source used to determine the origin of the method's fetch request
     * @return Get a list of all Visits for the current user. This includes hold/booked visits and
     * online visits
     */
    fun getGuestVisitHistory(
        gymId: Long,
        userId: IdentityUserId,
        includeGuestVisits: Boolean,
        source: FetchOptions
    ): Flow<List<HomeEntity>>

    fun reset()
}
