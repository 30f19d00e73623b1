package app.api.contracts

import com.weldaza.fma.model.Promo

/**
 * Repository for obtaining promos.
 */
interface PromoRepository {
    /**
     * A suspendable method for reading promos data.
     *
     * @property groupId - The groupId associated with the promo.
     * @return A list of [Promo].
     */
    suspend fun getPromos(groupId: String, gymId: String, source: FetchOptions?): List<Promo>
}
