/*
 * Stand-in for the company's pick-a-spot module, which is not available here: the class a spot is
 * picked in, as the app builds it and as it travels to the pick-a-spot screen.
 */
package com.galrelor.pickaspot.ui.param

import com.galrelor.pickaspot.domain.ClassInstanceId
import com.galrelor.pickaspot.domain.ClassLocation
import com.galrelor.pickaspot.domain.Latitude
import com.galrelor.pickaspot.domain.Longitude
import java.io.Serializable

data class ClassConfiguration(val classInstanceId: ClassInstanceId, val classLocation: ClassLocation)

/** The screen argument form of [ClassConfiguration]. */
data class ClassConfigurationAndroid(
    val classInstanceId: String,
    val longitude: String,
    val latitude: String,
) : Serializable {
    fun toDomain() = ClassConfiguration(ClassInstanceId(classInstanceId), ClassLocation(Longitude(longitude), Latitude(latitude)))
}

fun ClassConfiguration.toAndroid() =
    ClassConfigurationAndroid(classInstanceId.value, classLocation.longitude.value, classLocation.latitude.value)
