/*
 * Reads optional typed fields from a JSONObject, giving null or false for absent or empty values,
 * and converts org.json objects and arrays to plain Kotlin maps and lists and back. The string
 * readers all pass through nullIfEmpty. toMap and toList call each other for nested objects and
 * arrays, and toJsonObject and toJsonArray do the same in the other direction. On the way out,
 * values other than numbers, booleans, maps and lists are written as their toString text.
 */
package app.json

import androidx.annotation.RestrictTo
import androidx.annotation.Size
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object JsonUtils {
    @JvmStatic
    @Size(value = 3)
    fun optCountryCode(jsonObject: JSONObject, @Size(min = 1) fieldName: String): String? {
        // A missing field comes back from optString as an empty string, which nullIfEmpty turns
        // into null. A three-letter value such as "USA" is kept, and "US" gives null.
        val countryCode = nullIfEmpty(jsonObject.optString(fieldName))
        return if (countryCode?.length == 3) countryCode else null
    }

    @Size(value = 3)
    fun optCurrencyCode(jsonObject: JSONObject, @Size(min = 1) fieldName: String): String? {
        val currencyCode = nullIfEmpty(jsonObject.optString(fieldName))
        // Only values exactly three characters long are kept.
        return if (currencyCode?.length == 3) currencyCode else null
    }

    fun optInteger(jsonObject: JSONObject, @Size(min = 1) fieldName: String): Int? {
        // The has check separates an absent field (null) from a present one. A present value that
        // can't be read as an int yields optInt's default of 0.
        return if (jsonObject.has(fieldName)) jsonObject.optInt(fieldName) else null
    }

    @JvmStatic
    fun optStringOrNull(jsonObject: JSONObject?, @Size(min = 1) fieldName: String): String? {
        // A null jsonObject short-circuits to null through the safe call.
        return nullIfEmpty(jsonObject?.optString(fieldName))
    }

    fun optBool(jsonObject: JSONObject, @Size(min = 1) fieldName: String): Boolean {
        // An absent field gives false, and so does a value that optBoolean can't read as a
        // boolean.
        return jsonObject.has(fieldName) && jsonObject.optBoolean(fieldName, false)
    }

    fun optLong(jsonObject: JSONObject, @Size(min = 1) fieldName: String): Long? {
        return if (jsonObject.has(fieldName)) jsonObject.optLong(fieldName) else null
    }

    @Throws(JSONException::class)
    fun optMap(jsonObject: JSONObject, @Size(min = 1) fieldName: String): Map<String, Any?>? {
        val map: Map<String, Any?>?
        val optObject = jsonObject.optJSONObject(fieldName)
        // An absent field, or one that isn't an object, gives null rather than an empty map.
        map = if (optObject != null) {
            toMap(optObject)
        } else {
            null
        }
        return map
    }

    fun toJsonObject(mapObject: Map<String, Any?>?): JSONObject? {
        if (mapObject == null) return null
        val jsonObj = JSONObject()
        mapObject.keys.forEach { item ->
            val value = mapObject[item]
            // Null entries are skipped, so their keys don't appear in the result at all.
            if (value != null) {
                try {
                    if (value is Map<*, *>) {
                        try {
                            jsonObj.put(
                                item,
                                toJsonObject(value as Map<String, Any?>)
                            )
                        } catch (_: ClassCastException) {
                        }
                    }  else if (value is List<*>) {
                        jsonObj.put(item, toJsonArray(value))
                    } else if (value is Number || value is Boolean) {
                        jsonObj.put(item, value)
                    } else {
                        // Any other type, such as a String or an enum, is stored as its text.
                        jsonObj.put(item, value.toString())
                    }
                } catch (_: JSONException) {
                }
            }
        }
        return jsonObj
    }

    private fun toJsonArray(values: List<*>?): JSONArray? {
        if (values == null) return null
        val jsonArray = JSONArray()
        for(dataValue in values) {
            var itemValue = dataValue
            if (itemValue is Map<*, *>) {
                // A null element falls through to the last branch and is stored as the text
                // "null". toList drops that text again when reading.
                itemValue = toJsonObject(itemValue as Map<String, Any?>)
            } else if (itemValue is List<*>) {
                itemValue = toJsonArray(itemValue)
            } else if (itemValue !is Number && itemValue !is Boolean) {
                itemValue = itemValue.toString()
            }
            jsonArray.put(itemValue)
        }
        return jsonArray
    }

    @Throws(JSONException::class)
    fun toMap(jsonObject: JSONObject?): Map<String, Any?>? {
        if (jsonObject == null) return null
        // names() gives null for an object with no keys, and the empty array then yields an empty
        // map.
        val names = jsonObject.names() ?: JSONArray()
        return (0 until names.length()).map { names.getString(it) }.map { key ->
            var value: Any? = (jsonObject.opt(key) ?: return@map null)
            // A field holding the literal string "null" is dropped, just like a missing value.
            if (value == "null") {
                return@map null
            } else if (value is JSONObject) {
                value = toMap(value)
            } else if (value is JSONArray) {
                value = toList(value)
            }
            // Each key becomes a one-entry map, and these are folded together. For example,
            // {"a":1,"b":{"c":2}} gives a to 1 and b to a map of c to 2.
            return@map mapOf(key to value)
        }.filterNotNull().fold(emptyMap<String, Any?>()) { acc, map -> acc + map }
    }

    @Throws(JSONException::class)
    fun toList(jsonArray: JSONArray?): List<Any?>? {
        if (jsonArray == null) return null
        // Elements equal to "null" are removed, so the list can come out shorter than the array.
        // For example, [1,"null",[2]] gives [1,[2]].
        return (0.until(jsonArray.length()).map { jsonArray.get(it) }.mapNotNull { retrievedValue ->
            var value: Any? = retrievedValue
            if (value is JSONArray) {
                value = toList(value)
            } else if (value is JSONObject) {
                value = toMap(value)
            } else if (value == "null") {
                return@mapNotNull null
            }
            return@mapNotNull value
        })
    }

    // The literal string "null" counts as no value.
    fun nullIfEmpty(possibleNull: String?): String? {
        // Null, the empty string and the text "null" all come back as null, and any other value is
        // returned unchanged.
        return if (possibleNull == null || "null" == possibleNull || possibleNull.isEmpty()) null else possibleNull
    }
}
