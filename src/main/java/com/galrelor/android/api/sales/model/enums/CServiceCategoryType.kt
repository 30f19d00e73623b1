package com.galrelor.android.api.sales.model.enums

/** The kind of schedule item an appointment feed is asked for. */
enum class CServiceCategoryType { Appointment, Class, Enrollment }
