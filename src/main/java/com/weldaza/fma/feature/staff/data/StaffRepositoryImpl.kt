/*
 * Serves staff from the DAO or the staff service, depending on the fetch options. Network results
 * are stored in the DAO, with each one's list position as its sort order. Single lookups and site
 * pages follow the same option rules. Staff for an appointment type always come from the network
 * and are never stored.
 */
package com.weldaza.fma.feature.staff.data

import app.api.contracts.FetchOptions
import app.api.contracts.StaffRepository
import app.mapper.toStaffEntity
import app.mapping.toDomain
import com.weldaza.fma.core.data.cache.StaffDao
import com.weldaza.fma.core.domain.StaffEntity
import staffresult.StaffResult

/**
 * Staff from the Room cache and the staff service. No option: the cache, then the network when
 * the cache has none; CacheFirst: the cache alone; RefreshMode and CachePolicy: the network
 * (stored unless skipCache).
 */
class StaffRepositoryImpl(
    private val service: StaffService,
    private val staffDao: StaffDao,
) : StaffRepository {

    override suspend fun getStaff(staffId: Long, siteId: String, fetchOptions: FetchOptions?): StaffEntity? {
        // With null options, a cache miss falls through to the network. With CacheFirst, a miss
        // returns null without any network call.
        if (fetchOptions == null || fetchOptions is FetchOptions.CacheFirst) {
            staffDao.getStaff(staffId, siteId)?.let { return it.toDomain() }
            if (fetchOptions != null) return null
        }
        // Any other non-null option starts here. A null from the service, as for a 404, returns
        // null without storing anything.
        val staff = service.getStaff(siteId, staffId) ?: return null
        store(siteId, listOf(staff), fetchOptions)
        return staff.toDomain()
    }

    override suspend fun getAllStaff(siteId: String, pageSize: Int, fetchOptions: FetchOptions?): StaffResult {
        if (fetchOptions == null || fetchOptions is FetchOptions.CacheFirst) {
            val cached = staffDao.getStaffPage(siteId, pageSize)
            // An empty cached page counts as a miss only when the options are null. With
            // CacheFirst, the empty list is returned as a success.
            if (cached.isNotEmpty() || fetchOptions != null) return StaffResult.Success(cached.map { it.toDomain() })
        }
        val staff = service.getAllStaff(siteId, pageSize)
        store(siteId, staff, fetchOptions)
        return StaffResult.Success(staff.map { it.toDomain() })
    }

    override suspend fun getStaffForAppointmentType(
        siteId: Long,
        locationId: Long,
        appointmentTypeId: Int,
    ): StaffResult = StaffResult.Success(
        service.getStaffForAppointmentType(siteId, locationId, appointmentTypeId).map { it.toDomain() },
    )

    private suspend fun store(siteId: String, staff: List<Staff>, fetchOptions: FetchOptions?) {
        // Only a CachePolicy with skipCache set skips storing. Null options, RefreshMode and a
        // CachePolicy without skipCache all store.
        if ((fetchOptions as? FetchOptions.CachePolicy)?.skipCache == true) return
        // Each entry's index becomes its sortOrder. For example, the third staff member of a page
        // is stored with sortOrder 2, and getStaff always stores sortOrder 0.
        staff.forEachIndexed { index, it -> staffDao.upsert(it.toDomain().copy(sortOrder = index).toStaffEntity(siteId)) }
    }

    private fun Staff.toDomain() = StaffEntity(
        id = id, name = name, firstName = firstName, lastName = lastName, imageUrl = imageUrl, bio = bio,
        isReservationStaff = isReservationStaff, isAppointmentStaff = isAppointmentStaff,
    )
}
