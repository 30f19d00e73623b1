/*
 * Fetches one staff member by id and site from the repository. A missing request or a null
 * repository result both throw IllegalArgumentException, so callers receive either a non-null
 * entity or an exception.
 */
package com.weldaza.fma.feature.staff.domain.interactor

import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.domain.UseCase
import app.api.contracts.StaffRepository
import staffrequest.StaffRequest

class GetStaff(
    private val staffRepository: StaffRepository,
) : UseCase<StaffRequest?, StaffEntity> {

    override suspend fun invoke(param: StaffRequest?): StaffEntity {
        return param?.let {
            val staff = staffRepository.getStaff(
                it.staffId,
                it.siteId,
                null,
            )
            // The repository may return null when nothing matches.
            staff ?: throw IllegalArgumentException()
        } ?: throw IllegalArgumentException()
    }
}
