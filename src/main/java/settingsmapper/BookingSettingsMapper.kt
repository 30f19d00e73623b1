/*
 * Reads four optional fields of a settings JSON object into ClassBookingSettings. Each field falls
 * back on its own to the data class's default.
 */
package settingsmapper

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import settings.ClassBookingSettings

/**
 * A business location's class booking settings as the consumer platform sends them; a missing
 * field keeps its default.
 */
object BookingSettingsMapper {
    fun map(settings: JsonObject): ClassBookingSettings {
        val defaults = ClassBookingSettings()
        // A JSON null, or text that is not a boolean, gives null and so the default; an object or
        // array value makes jsonPrimitive throw.
        fun bool(key: String) = settings[key]?.jsonPrimitive?.booleanOrNull
        // Likewise, 3.5 or a number beyond Int range gives null here, and so the default.
        fun int(key: String) = settings[key]?.jsonPrimitive?.intOrNull
        return ClassBookingSettings(
            guestBookingEnabled = bool("guestBookingEnabled") ?: defaults.guestBookingEnabled,
            maxGuestsPerBooking = int("maxGuestsPerBooking") ?: defaults.maxGuestsPerBooking,
            spotBookingEnabled = bool("spotBookingEnabled") ?: defaults.spotBookingEnabled,
            lateCancelMinutes = int("lateCancelMinutes") ?: defaults.lateCancelMinutes,
        )
    }
}
