package app.api.contracts

import com.weldaza.fma.core.domain.StaffEntity
import staffresult.StaffResult

/**
 * A site's staff members, from the cache or the network as [FetchOptions] says.
 */
interface StaffRepository {
    suspend fun getStaff(staffId: Long, siteId: String, fetchOptions: FetchOptions?): StaffEntity?

    suspend fun getAllStaff(siteId: String, pageSize: Int, fetchOptions: FetchOptions?): StaffResult

    suspend fun getStaffForAppointmentType(siteId: Long, locationId: Long, appointmentTypeId: Int): StaffResult
}
