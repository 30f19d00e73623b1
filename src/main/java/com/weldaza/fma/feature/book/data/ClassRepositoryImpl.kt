/*
 * Talks to the class-booking backend for listing, reading, booking and cancelling classes, and
 * reads a location's booking settings. Booking, cancelling and single-class reads go through
 * classService, and their HTTP failures are rethrown as API exceptions parsed with gson. The class
 * list reports errors as a status value instead of throwing. Booking settings come from a separate
 * client built once per instance, and any problem there falls back to a default settings object.
 */
package com.weldaza.fma.feature.book.data

import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.google.gson.Gson
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.createHttpClient
import com.galrelor.data.services.LorrenorAuth
import app.api.contracts.LocationService
import httperror.toApiException
import app.mapping.toClassInfo
import repository.ClassRepository
import request.BookClassRequest
import com.weldaza.fma.feature.book.classes.domain.model.GetClassesResponseStatus
import retrofit2.HttpException
import service.ClassService
import settings.ClassBookingSettings
import settingsmapper.BookingSettingsMapper

class ClassRepositoryImpl(
    mbAuth: LorrenorAuth,
    private val classService: ClassService,
    private val gson: Gson,
    private val guestBookingsRepository: LocationService,
) : ClassRepository {

    /**
     * The access and refresh tokens are read only once, when the repository is constructed. A
     * missing credential becomes an empty token rather than a null.
     */
    private val consPlatClient = ConsPlatClient(
        createHttpClient(
            mbAuth.currentCredentials()?.accessToken ?: "",
            mbAuth.currentCredentials()?.refreshToken ?: ""
        ),
        "8.1.1",
        ConsPlatClient.ConsplatEnvironment.PRODUCTION
    )

    /**
     * isWaitlist picks the endpoint. Only HttpException is translated; any other exception reaches
     * the caller unchanged.
     */
    override suspend fun cancelClass(siteId: String, userId: String, visitId: String, isWaitlist: Boolean) {
        try {
            if (isWaitlist) classService.cancelWaitlist(siteId, userId, visitId)
            else classService.cancelBooking(siteId, userId, visitId)
        } catch (e: HttpException) {
            throw e.toApiException(gson)
        }
    }

    /**
     * Only the first returned location's bookingSettings are mapped. An empty list, null items or
     * settings, an ApiResult.Failure, or any thrown exception all yield ClassBookingSettings().
     */
    override suspend fun fetchClassBookingSettings(businessStandardId: String): ClassBookingSettings =
        try {
            when (val resp = consPlatClient.getClassLocations(businessStandardId)) {
                is ApiResult.Success -> resp.data.items
                    ?.firstOrNull()
                    ?.bookingSettings
                    ?.let { BookingSettingsMapper.map(it) } ?: ClassBookingSettings()

                is ApiResult.Failure -> {
                    ClassBookingSettings()
                }
            }
        } catch (e: Exception) {
            ClassBookingSettings()
        }

    /**
     * Returns errors as GetClassesResponseStatus.Error rather than throwing. A failure in the guest-booking
     * lookup also turns the whole result into an Error.
     */
    override suspend fun fetchClasses(
        siteId: String,
        locationId: Long?,
        userId: String?,
        programIds: List<Int>,
        startDate: String,
        endDate: String,
        includeRelatedPrograms: Boolean
    ): GetClassesResponseStatus = try {
        val response = classService.getClasses(
            siteId,
            locationId?.toString(),
            userId,
            1000,
            programIds,
            startDate,
            endDate,
            includeRelatedPrograms
        )
        // A non-2xx response becomes an Error carrying the HTTP status message, and the body is
        // not read.
        when (response.isSuccessful) {
            // A null body is treated as an empty list, so it yields Success with no classes.
            true -> GetClassesResponseStatus.Success(response.body().orEmpty().map { dto ->
                val mappedClass = dto.toClassInfo()
                // Check if class is a guest booking
                if (DevelopmentFlags.BOBOAG_V1.isEnabled() && mappedClass.bookabilityState !is BookabilityState.Reserved) {
                    val guestSession = guestBookingsRepository.getClassLocations(
                        mappedClass.id,
                        mappedClass.location.siteId.toInt(),
                        mappedClass.location.id.toInt()
                    )
                    // Any non-empty lookup result marks the class Reserved, whatever the entries
                    // contain.
                    if (guestSession.isNotEmpty())
                        mappedClass.copy(bookabilityState = BookabilityState.Reserved(0L, false, 0))
                    else
                        mappedClass
                } else {
                    mappedClass
                }
            })

            else -> GetClassesResponseStatus.Error(response.message())
        }
    } catch (e: NoNetworkException) {
        GetClassesResponseStatus.Error(e.message)
    } catch (e: Exception) {
        GetClassesResponseStatus.Error(e.message)
    }

    /**
     * One class instance with the user's booking state; a failed answer throws its API exception.
     */
    override suspend fun fetchClass(siteId: String, classId: Long, userId: String?): ClassEntity {
        val response = classService.getClass(siteId, classId, userId)
        // Wrapping the response in HttpException routes read failures through the same
        // toApiException mapping used by booking and cancelling.
        if (!response.isSuccessful) throw HttpException(response).toApiException(gson)
        return response.body()!!.toClassInfo()
    }

    override suspend fun bookClass(
        siteId: String,
        userId: String,
        classId: Long,
        isWaitlist: Boolean
    ) {
        try {
            // The same request body, holding only classId, serves both the waitlist and the
            // regular booking call.
            val request = BookClassRequest(classId)
            if (isWaitlist) {
                classService.bookWaitlist(siteId, userId, request)
            } else {
                classService.bookClass(siteId, userId, request)
            }
        } catch (e: HttpException) {
            throw e.toApiException(gson)
        }
    }

    companion object
}
