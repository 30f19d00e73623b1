package com.weldaza.fma.feature.location.domain.interactor

import subscriber.SubscriberId

/**
 * The subscriber (site) id of the selected location.
 */
class GetSelectedLocationSubscriberId(
    private val getSelectedLocation: GetSelectedLocation,
) {
    suspend operator fun invoke(): SubscriberId = SubscriberId(getSelectedLocation.asSuspending().siteId)
}
