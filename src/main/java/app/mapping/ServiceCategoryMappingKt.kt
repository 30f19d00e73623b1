/*
 * Builds the list of service categories for a gym from a category response, ending with an
 * auto-pay entry when the response has one.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.GetServiceCategoryResponse
import com.weldaza.fma.core.domain.ServiceCategory2
import com.galrelor.domain.ProgramType

internal fun GetServiceCategoryResponse.toCategoryList(gymId: Long): List<ServiceCategory2> {
    val list = mutableListOf<ServiceCategory2>()

    // Livestream categories are skipped
    categories?.forEach { category ->
        if (category.livestreamEnabled != true && category.lorrenorLivestreamEnabled != true) {
            // A missing id becomes 0 and a missing type is parsed as "other"; a null categories
            // list adds nothing.
            list.add(
                ServiceCategory2.Category(
                    category.id?.toLong() ?: 0L,
                    gymId,
                    category.name ?: "",
                    ProgramType.fromString(category.type ?: "other"),
                )
            )
        }
    }

    // AutoPay is added after every category, so it is always last when present; null counts as
    // false.
    if (hasAutoPays == true) {
        list.add(ServiceCategory2.AutoPay(gymId))
    }

    return list
}
