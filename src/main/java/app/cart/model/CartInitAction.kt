/*
 * Sealed set of the inputs that can start or resume a cart. One variant is keyed by site and user.
 * The four ConsPlat variants sit under BaseCartInit, so a `when` can match them as one group. Each
 * variant holds only plain data, and the optional fields default to null or false.
 */
package app.cart.model

import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.model.Appointment
import com.lorrenor.consplat.data.enums.GuestType
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage

sealed class CartInitAction {
    /**
     * paymentMethod is a var, so it can be set after construction, and because it is in the
     * data-class constructor, changing it changes equals and hashCode.
     */
    data class ConnectInitializeCart(
        val siteId: Int,
        val userId: String?,
        val catalogItem: CatalogItem? = null,
        val catalogPackage: CatalogPackage? = null,
        var paymentMethod: PaymentMethod? = null
    ) : CartInitAction()

    /**
     * Has no members of its own and exists only to group the ConsPlat variants apart from
     * ConnectInitializeCart.
     */
    abstract class BaseCartInit : CartInitAction()

    /**
     * Only ConsPlat variant without siteId; unless overridden, the guest is ORGANIZER and not
     * waitlisted.
     */
    data class ConsPlatConvertedClassEntityInitializeCart(
        val userIdentifier: String? = null,
        val classEntity: ClassEntity,
        val spotNumber: Int? = null,
        val isWaitlist: Boolean = false,
        val guestType: GuestType = GuestType.ORGANIZER
    ) : BaseCartInit()

    data class ConsPlatConvertedInitializeCart(
        val siteId: Int,
        val locationId: String,
        val userId: String?,
        val catalogItem: CatalogItem? = null,
        val catalogPackage: CatalogPackage? = null,
        val appointment: Appointment? = null
    ) : BaseCartInit()

    data class ConsPlatFinishStartedCart(
        val cartItemToAdd: String? = null,
        val addPaymentMethod: Boolean = true,
        val userIdentityId: String? = null
    ) : BaseCartInit()

    /**
     * All four ids and startTime are required; startTime stays a raw String and is not parsed
     * here.
     */
    data class ConsPlatInitializeAppointmentCart(
        val locationStandardId: String,
        val appointmentTypeStandardId: String,
        val staffStandardId: String,
        val startTime: String
    ) : BaseCartInit()
}
