/*
 * Declares the Retrofit endpoints for a site's classes and a user's bookings. The two reads return
 * Response wrappers, so a failed status arrives as an unsuccessful Response. The four writes
 * return Unit, so Retrofit throws HttpException on a non-2xx status instead.
 */
package service

import com.galrelor.domain.ClassTypeObject
import request.BookClassRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The class service (Retrofit): a site's classes (or one class) for a user, booking a class or joining its
 * waitlist, and cancelling either.
 */
interface ClassService {
    /**
     * A null locationId or userId leaves that parameter out. Each programIds element becomes its
     * own parameter, e.g. [3, 7] gives programIds=3&programIds=7, and an empty list sends none.
     */
    @GET("sites/{siteId}/classes")
    suspend fun getClasses(
        @Path("siteId") siteId: String,
        @Query("locationId") locationId: String?,
        @Query("userId") userId: String?,
        @Query("pageSize") pageSize: Int,
        @Query("programIds") programIds: List<Int>,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("includeRelatedPrograms") includeRelatedPrograms: Boolean,
    ): Response<List<ClassTypeObject>>

    @GET("sites/{siteId}/classes/{classId}")
    suspend fun getClass(
        @Path("siteId") siteId: String,
        @Path("classId") classId: Long,
        @Query("userId") userId: String?,
    ): Response<ClassTypeObject>

    /**
     * Booking and waitlisting post the same body and differ only in path; neither returns the
     * visit it creates.
     */
    @POST("sites/{siteId}/users/{userId}/classes")
    suspend fun bookClass(@Path("siteId") siteId: String, @Path("userId") userId: String, @Body request: BookClassRequest)

    @POST("sites/{siteId}/users/{userId}/waitlist")
    suspend fun bookWaitlist(@Path("siteId") siteId: String, @Path("userId") userId: String, @Body request: BookClassRequest)

    @DELETE("sites/{siteId}/users/{userId}/visits/{visitId}")
    suspend fun cancelBooking(@Path("siteId") siteId: String, @Path("userId") userId: String, @Path("visitId") visitId: String)

    @DELETE("sites/{siteId}/users/{userId}/waitlist/{visitId}")
    suspend fun cancelWaitlist(@Path("siteId") siteId: String, @Path("userId") userId: String, @Path("visitId") visitId: String)

    companion object {
        // The endpoint paths have no leading slash, so they resolve beneath this base's path,
        // which must end in a slash.
        const val DEFAULT_URL = "https://api.example/classes/"
    }
}
