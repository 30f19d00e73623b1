// Stands in for the Stripe Android SDK (a billing service, not rebuilt here): only the members the
// app calls. Payment intents are read from the payments stand-in at the backend URL; nothing is paid.
package com.stripe.android

import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.RequestQueue
import com.android.volley.toolbox.DiskBasedCache
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent
import com.weldaza.fma.core.data.remote.BackendUrl
import java.io.File

interface ApiResultCallback<in T> {
    fun onSuccess(result: T)
    fun onError(e: Exception)
}

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        fun getInstance(context: Context): PaymentConfiguration =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized")
    }
}

class Stripe(private val context: Context, private val publishableKey: String) {

    /** GET {base}/payments/v1/payment_intents/{id}?client_secret=…; the answer comes on the main thread. */
    fun retrievePaymentIntent(clientSecret: String, stripeAccountId: String? = null, callback: ApiResultCallback<PaymentIntent>) {
        val id = clientSecret.substringBefore("_secret")
        val url = BackendUrl.or("https://api.stripe.com/v1", "/payments/v1") + "/payment_intents/$id?client_secret=$clientSecret"
        val request = object : JsonObjectRequest(Request.Method.GET, url, null, { json ->
            callback.onSuccess(PaymentIntent(json.getString("id"), json.optString("client_secret"), StripeIntent.Status.fromCode(json.optString("status"))))
        }, { error -> callback.onError(Exception(error.toString(), error)) }) {
            override fun getHeaders(): MutableMap<String, String> = mutableMapOf("Authorization" to "Bearer $publishableKey")
        }
        val cacheDir = File((context.applicationContext ?: context).cacheDir, "stripe")
        RequestQueue(DiskBasedCache(cacheDir), app.network.UrlConnectionNetwork()).apply { start() }.add(request)
    }
}
