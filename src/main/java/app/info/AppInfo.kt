/*
 * Holds an application's name, optional version, URL and partner id, and turns them into a key map
 * (name, version, url, partner_id), the same map nested under "application", a display text, or an
 * Android Parcel and back.
 */
package app.info

import android.os.Parcel
import android.os.Parcelable

data class AppInfo(
    val name: String,
    val version: String?,
    val url: String?,
    val partnerId: String?
) : Parcelable {

    fun toNestedMap(): Map<String, Map<String, String?>> = mapOf("application" to this.toMap())

    fun toMap(): Map<String, String?> = mapOf(
        "name" to this.name,
        "version" to this.version,
        "url" to this.url,
        "partner_id" to this.partnerId
    )

    override fun describeContents(): Int = 0

    /**
     * Null parts are dropped, so name "App", version "1.2" and url "x" give "App/1.2 (x)", while a
     * name alone gives "App".
     */
    fun toDisplayString(): String = listOfNotNull(
        name,
        version?.let { "/$it" },
        url?.let { " ($it)" },
    ).joinToString("")

    /**
     * The write order must match the read order in createFromParcel, or fields land in the wrong
     * properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(version)
        dest.writeString(url)
        dest.writeString(partnerId)
    }

    companion object CREATOR : Parcelable.Creator<AppInfo> {
        override fun createFromParcel(parcel: Parcel): AppInfo = AppInfo(
            name = parcel.readString()!!,
            version = parcel.readString(),
            url = parcel.readString(),
            partnerId = parcel.readString()
        )

        override fun newArray(size: Int): Array<AppInfo?> = arrayOfNulls(size)
    }
}
