package com.galrelor.fitmetrix.api.model

import com.squareup.moshi.JsonClass

// Read by Moshi through the adapters beside them (ClientRanksResponseJsonAdapter, PagingInfoJsonAdapter).

@JsonClass(generateAdapter = true)
data class ClientRanksResponse(
    val clientRanks: List<ClientRank>?,
    val pagingInfo: PagingInfo?
)

@JsonClass(generateAdapter = true)
data class PagingInfo(
    val pageNumber: Int,
    val pageSize: Int,
    val totalResults: Int,
    val totalPages: Int
)

/** One client's rank; nothing in the app reads its fields. */
class ClientRank
