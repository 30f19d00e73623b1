package com.weldaza.fma.core.domain.interactor

import repository.ConsPlatRepository
import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.lorrenor.consplat.data.StandardIdSourceKeys

/**
 * A use case that retrieves the Standard ID associated with the current location.
 *
 * Retrieves the StandardId associated with a key and source key through [ConsPlatRepository].
 * Returns null when no site is selected, the key is empty or the source key is unknown.
 *
 * @property consPlatRepository Repository which manages retrieval of Standard ID data
 * @property getSelectedLocation Use case to retrieve the current location.
 */
class GetStandardId(
    private val consPlatRepository: ConsPlatRepository,
    private val getSelectedLocation: GetSelectedLocation,
) : UseCase<Pair<String, StandardIdSourceKeys>?, StandardIdDataModel?> {

    override suspend fun invoke(input: Pair<String, StandardIdSourceKeys>?): StandardIdDataModel? {
        // A null input is a caller error and throws, unlike the checks below, which return null.
        if (input == null) {
            throw IllegalArgumentException()
        }
        val selectedLocation = getSelectedLocation.fetchSelectedLocation()
        val siteId = selectedLocation.siteId
        // A site ID of 0 means no site is selected. That, an empty key or an UNKNOWN source key
        // skips the repository call.
        if (
            siteId == 0L ||
            input.first.isEmpty() ||
            input.second == StandardIdSourceKeys.UNKNOWN
        ) {
            return null
        }
        // The request carries the site ID as text, e.g. 1234L becomes "1234".
        val request = StandardIdRequest(
            siteId = siteId.toString(),
            sourceId = input.first,
            sourceKey = input.second
        )
        return consPlatRepository.getStandardId(request)
    }
}
