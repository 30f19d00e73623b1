package com.galrelor.android.api.sales.model.pos.catalog

/** A catalog item (a pricing option or product) offered for sale. */
data class CatalogItem(val id: String = "", val name: String? = null, val price: Double = 0.0)

data class CatalogFeedResponse(val items: List<CatalogItem> = emptyList())

data class AppointmentSearchDefinition(val sessionTypeId: Int? = null, val staffId: Int? = null)
