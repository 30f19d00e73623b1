package invite

import android.net.Uri

/**
 * Builds the web link a friend is invited to a class with, e.g.
 * https://app.example/book?siteId=1&locationId=2&classId=3; the branded form also carries the
 * class date, the brand colors and the inviting user's first name.
 */
class InviteLinkBuilder(private val webUrl: String = WEB_URL) {

    fun buildWebLink(siteId: String, locationId: String, classId: String, action: String): Uri =
        Uri.parse(webUrl).buildUpon()
            .appendPath(action)
            .appendQueryParameter("siteId", siteId)
            .appendQueryParameter("locationId", locationId)
            .appendQueryParameter("classId", classId)
            .build()

    fun buildBrandedWebLink(
        siteId: String,
        locationId: String,
        classId: String,
        action: String,
        date: String?,
        primaryColor: String,
        secondaryColor: String,
        firstName: String,
    ): Uri =
        buildWebLink(siteId, locationId, classId, action).buildUpon()
            .apply { date?.let { appendQueryParameter("date", it) } }
            .appendQueryParameter("primaryColor", primaryColor)
            .appendQueryParameter("secondaryColor", secondaryColor)
            .appendQueryParameter("firstName", firstName)
            .build()

    companion object {
        const val WEB_URL = "https://app.example"
    }
}
