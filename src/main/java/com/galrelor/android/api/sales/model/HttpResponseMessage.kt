package com.galrelor.android.api.sales.model

/** The Sales API's plain answer to a call that returns no model. */
data class HttpResponseMessage(val statusCode: Int = 0, val reasonPhrase: String? = null)
