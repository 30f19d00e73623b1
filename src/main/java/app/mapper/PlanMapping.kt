/*
 * Converts cached plan rows into ProvinceRegion values, either one at a time or as a whole list in
 * order.
 */
package app.mapper

import com.weldaza.fma.core.domain.ProvinceRegion
import com.weldaza.fma.core.data.cache.entities.PlanEntity

fun PlanEntity.toPlan() = ProvinceRegion(id, name, code, countryCode, countryName)

fun List<PlanEntity>.toPlans() = map { it.toPlan() }
