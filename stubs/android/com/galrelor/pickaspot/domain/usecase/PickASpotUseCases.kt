/*
 * Stand-in for the company's pick-a-spot module, which is not available here: its use cases, with
 * only the members the app calls, over the pick-a-spot service's routes (the stub server's
 * /pick-a-spot routes; base URL from BackendUrl).
 */
package com.galrelor.pickaspot.domain.usecase

import com.galrelor.pickaspot.domain.ClassInstanceId
import com.galrelor.pickaspot.domain.ClassLocation
import com.galrelor.pickaspot.domain.PickASpotResult
import com.galrelor.pickaspot.domain.PickASpotStatus
import com.galrelor.pickaspot.domain.PlaceId
import com.galrelor.pickaspot.domain.ReservationId
import com.galrelor.pickaspot.domain.ReservationResult
import com.galrelor.pickaspot.domain.SpotId
import com.galrelor.pickaspot.domain.SpotNotAvailableException
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.domain.SubscriberClientId
import com.galrelor.pickaspot.domain.VisitId
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import com.weldaza.fma.core.data.remote.BackendUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The service calls: a JSON body in, a JSON object out; 409 is a spot not available. */
internal object PickASpotApi {
    private fun url(path: String) = BackendUrl.or("http://127.0.0.1:8080", "/pick-a-spot$path")

    suspend fun call(method: String, path: String, body: JsonObject? = null): JsonObject = withContext(Dispatchers.IO) {
        val connection = URL(url(path)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            if (code == 409) throw SpotNotAvailableException(connection.errorStream.bufferedReader().readText())
            if (code == 404) throw FileNotFoundException(path)
            if (code !in 200..299) throw IOException("HTTP $code for $path")
            Json.parseToJsonElement(connection.inputStream.bufferedReader().readText()).jsonObject
        } finally {
            connection.disconnect()
        }
    }

    fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content

    fun JsonObject.toReservation() = SpotReservation(
        text("spotId")!!, text("spotName")!!, null,
        if (text("status") == "CONFIRMED") SpotReservation.Status.CONFIRMED else SpotReservation.Status.PENDING,
    )
}

/** Whether spots can still be picked in a class. */
class SpotUseCase {
    suspend fun checkAvailability(classInstanceId: ClassInstanceId, classLocation: ClassLocation): PickASpotResult {
        val spots = PickASpotApi.call("GET", "/classes/${classInstanceId.value}/spots")
        val free = spots["spots"]!!.jsonArray.count { it.jsonObject["available"]!!.jsonPrimitive.boolean }
        return if (free > 0) PickASpotResult.Available else PickASpotResult.Unavailable
    }
}

/** Whether a class is a pick-a-spot class (it has spots), and how many are free. */
class IsPickASpotClass {
    suspend operator fun invoke(configuration: ClassConfiguration): PickASpotStatus = try {
        val spots = PickASpotApi.call("GET", "/classes/${configuration.classInstanceId.value}/spots")
        if (spots["enabled"]!!.jsonPrimitive.boolean) {
            PickASpotStatus.Available(spots["spots"]!!.jsonArray.count { it.jsonObject["available"]!!.jsonPrimitive.boolean })
        } else {
            PickASpotStatus.Unavailable
        }
    } catch (e: IOException) {
        PickASpotStatus.Unavailable
    }
}

/** Holds a spot in a class; a taken spot throws [SpotNotAvailableException]. */
class ReservationUseCase {
    suspend fun reserve(configuration: ClassConfiguration, spotId: SpotId): ReservationResult.Reserved {
        val hold = PickASpotApi.call(
            "POST", "/classes/${configuration.classInstanceId.value}/reservations",
            buildJsonObject { put("spotId", spotId.value) },
        )
        return with(PickASpotApi) {
            ReservationResult.Reserved(hold.text("reservationId")!!, hold.text("spotId")!!.toInt(), null, hold.text("spotName"))
        }
    }
}

/** Confirms a held spot for the visit its booking made. */
class ConfirmReservation {
    suspend fun confirmWithSpot(
        reservationId: ReservationId,
        spotId: SpotId,
        classInstanceId: ClassInstanceId,
        classLocation: ClassLocation,
        subscriberId: Any?,
        visitId: VisitId,
    ): SpotReservation = confirm(reservationId, visitId, spotId)

    suspend fun confirmWithoutSpot(reservationId: ReservationId, classLocation: ClassLocation, visitId: VisitId): SpotReservation =
        confirm(reservationId, visitId, null)

    private suspend fun confirm(reservationId: ReservationId, visitId: VisitId, spotId: SpotId?): SpotReservation {
        val body = buildJsonObject {
            put("visitId", visitId.value)
            spotId?.let { put("spotId", it.value) }
        }
        return with(PickASpotApi) { call("POST", "/reservations/${reservationId.value}/confirm", body).toReservation() }
    }
}

/** The spot reservation of a visit; none gives null. */
class GetReservation {
    /** The subscriber's reservations in the given classes, by class; a class without one is left out. */
    suspend fun reserve(subscriberId: String, locations: Map<ClassInstanceId, ClassLocation>): Map<ClassInstanceId, SpotReservation> =
        fetchReservations(SubscriberClientId(subscriberId), locations.mapKeys { PlaceId(it.key.value) })
            .mapKeys { ClassInstanceId(it.key.value) }

    suspend fun fetch(visitId: String, classLocation: ClassLocation): SpotReservation? = try {
        with(PickASpotApi) { call("GET", "/visits/$visitId/reservation").toReservation() }
    } catch (e: FileNotFoundException) {
        null
    }

    /** The client's spot reservations in the given classes, by class; classes without one are left out. */
    suspend fun fetchReservations(
        subscriberClientId: SubscriberClientId,
        classes: Map<PlaceId, ClassLocation>,
    ): Map<PlaceId, SpotReservation> = with(PickASpotApi) {
        val ids = classes.keys.joinToString(",") { it.value }
        val answer = call("GET", "/clients/${subscriberClientId.value}/reservations?classInstanceIds=$ids")
        answer["reservations"]!!.jsonArray.associate { item ->
            val reservation = item.jsonObject
            PlaceId(reservation.text("classInstanceId")!!) to reservation.toReservation()
        }
    }
}
