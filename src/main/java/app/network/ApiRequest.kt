package app.network

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * One Volley call of the app's APIs: sends [body] as JSON and hands the answer, read with Gson as
 * [type], to [listener] (on the main thread, as Volley delivers).
 */
class ApiRequest<T>(
    method: Int,
    url: String,
    private val body: Any?,
    private val type: Type,
    private val listener: Response.Listener<in T>?,
    errorListener: Response.ErrorListener?,
) : Request<T>(method, url, errorListener) {

    override fun getBodyContentType(): String = "application/json; charset=utf-8"

    override fun getBody(): ByteArray? = body?.let { gson.toJson(it).toByteArray(Charsets.UTF_8) }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
        val text = String(response.data ?: ByteArray(0), Charsets.UTF_8)
        @Suppress("UNCHECKED_CAST")
        val value = if (type == Void::class.java || text.isBlank()) null else gson.fromJson<T>(text, type)
        Response.success(value as T, HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: Exception) {
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T) {
        listener?.onResponse(response)
    }

    companion object {
        val gson = Gson()
    }
}
