package cart

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage

/** What checkout puts into the cart it opens with. */
sealed class AddToCartRequest {
    /** A catalog item for a ConsPlat cart of the given site and location. */
    data class ConsPlatItem(
        val siteId: Int,
        val locationId: String,
        val userId: String?,
        val catalogItem: CatalogItem?
    ) : AddToCartRequest()

    /** The pricing option (contract) a class is paid with, added to the started ConsPlat cart. */
    data class Contract(val productId: String?, val userId: String?) : AddToCartRequest()

    data class ConnectItem(
        val siteId: Int,
        val userId: String?,
        val catalogItem: CatalogItem?,
        val catalogPackage: CatalogPackage?
    ) : AddToCartRequest()
}
