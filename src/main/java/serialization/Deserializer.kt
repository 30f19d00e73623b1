package serialization

import com.google.gson.Gson

/** Reads the JSON the app hands between screens back into its models. */
object Deserializer {
    private val gson = Gson()

    @JvmStatic
    fun <T> deserialize(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
