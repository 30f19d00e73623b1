/*
 * Only mutable fields and no logic. Ids default to 0 and texts to null, while Staff starts as a
 * default Staff and Statuses as an empty array, so those two are never null.
 */
package com.galrelor.domain

import com.weldaza.fma.core.data.remote.model.AppointmentStatus

/** A visit to an appointment type, in the visits service's field names. */
class AppointmentTypeVisit {
    var AppointmentTypeID: Int = 0
    var AppointmentTypeDescription: String? = null
    var Name: String? = null
    var Staff: Staff = Staff()
    var Statuses: Array<AppointmentStatus> = emptyArray()
    var VisitDataId: Int = 0
    var Notes: String? = null
    /**
     * SiteVisitID is a Long, while the other ids are Int.
     */
    var SiteVisitID: Long = 0L
    var UserID: Int = 0
    var SiteName: String? = null
    var LocationName: String? = null
    var SiteLocationID: Int = 0
    var SiteID: Int = 0
    var Date: String? = null
    var StartTime: String? = null
    var EndTime: String? = null
    var ProgramType: ProgramType? = null
}
