/*
 * Maps cached promos to the Promo model, with imageUrl becoming url; the list form keeps the input
 * order.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.PromoEntity
import com.weldaza.fma.model.Promo

fun PromoEntity.toPromo(): Promo = Promo(
    id = id,
    title = title,
    code = code,
    url = imageUrl
)

fun List<PromoEntity>.toPromoList(): List<Promo> = map { it.toPromo() }
