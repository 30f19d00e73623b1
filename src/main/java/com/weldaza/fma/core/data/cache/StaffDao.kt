/*
 * Reads cached staff rows for one site, either one member by id or a bounded batch.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.StaffEntity

@Dao
abstract class StaffDao : BaseDao<StaffEntity>() {

    private val tableName = "staff"

    companion object

    /**
     * Has no offset or ORDER BY, so it returns at most pageSize rows in whatever order SQLite
     * yields them.
     */
    @Query("SELECT * FROM staff WHERE staff.site_id = :siteId LIMIT :pageSize")
    abstract suspend fun getStaffPage(siteId: String, pageSize: Int): List<StaffEntity>

    @Query("SELECT * FROM staff WHERE staff.id = :staffId AND staff.site_id = :siteId LIMIT 1")
    abstract suspend fun getStaff(staffId: Long, siteId: String): StaffEntity?
}
