/*
 * Carries one class instance in a flat form: its format, program type, bookability, time, length
 * in minutes, location and staff. The spot reservation is a var, so it can be set after
 * construction.
 */
package com.weldaza.fma.core.domain

import com.galrelor.domain.ProgramType
import com.galrelor.pickaspot.domain.SpotReservation

data class HomeClassEntity(
    val classInstanceId: Long,
    val contentFormat: ContentFormat,
    val programType: ProgramType,
    val bookabilityStatus: WaitlistStatus2,
    val name: String,
    val date: VisitTime,
    val durationInMinutes: Int,
    val location: HomeLocationEntity,
    val staff: StaffRole,
    var spotReservation: SpotReservation? = null,
    val guestData: GuestData2? = null
)
