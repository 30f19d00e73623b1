package com.weldaza.fma.views.viewmodels

import com.galrelor.android.api.sales.model.pos.ITemplatedItem
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage

import serialization.Deserializer

/**
 * This returns null both for ConsPlatInitializer and when deserialization throws any Exception.
 * Callers cannot tell those cases apart.
 */
fun CatalogInitializer.toTemplatedItem(): ITemplatedItem? {
    var templatedItem: ITemplatedItem? = null
    try {
        templatedItem = when(this) {
            is CatalogInitializer.CatalogItemInitializer -> {
                Deserializer.deserialize(this.catalogItem, CatalogItem::class.java)
            }
            is CatalogInitializer.PackageInitializer -> {
                Deserializer.deserialize(this.catalogPackage, CatalogPackage::class.java)
            }
            else -> null
        }
    } catch (e: Exception) {
        // A value that cannot be parsed yields null.
    }

    return templatedItem
}
