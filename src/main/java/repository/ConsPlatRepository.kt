/*
 * Maps a standard-id request's source key to the matching SourceModel and asks the client to
 * encode it for the request's site. Any non-success result becomes null.
 */
package repository

import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.core.domain.interactor.StandardIdRequest
import model.SourceModel

/** Standard ids of a site's records, encoded by the consumer platform; null when it cannot. */
class ConsPlatRepository(private val consPlatClient: ConsPlatClient) {

    suspend fun getStandardId(request: StandardIdRequest): StandardIdDataModel? {
        val source = when (request.sourceKey) {
            StandardIdSourceKeys.LOCATION -> SourceModel.LocationId(request.sourceId)
            StandardIdSourceKeys.CLASS_INSTANCE -> SourceModel.ClassInstanceId(request.sourceId)
            StandardIdSourceKeys.PRICING_OPTION -> SourceModel.PricingOptionId(request.sourceId)
            // An unknown key returns null without calling the client.
            StandardIdSourceKeys.UNKNOWN -> return null
        }
        // Any result other than ApiResult.Success gives null instead of an error.
        return (consPlatClient.encodeToStandardId(request.siteId.toInt(), source) as? ApiResult.Success)?.data
    }
}
