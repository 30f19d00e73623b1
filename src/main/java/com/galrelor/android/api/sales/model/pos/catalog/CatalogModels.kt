package com.galrelor.android.api.sales.model.pos.catalog

import com.galrelor.android.api.sales.model.pos.ITemplatedItem

/** A catalog item (a pricing option or product) offered for sale. */
data class CatalogItem(override val id: String = "", override val name: String? = null, val price: Double = 0.0) : ITemplatedItem

data class CatalogFeedResponse(val items: List<CatalogItem> = emptyList())

data class AppointmentSearchDefinition(val sessionTypeId: Int? = null, val staffId: Int? = null)
