package com.galrelor.android.api.sales.model.pos

/** Something the point of sale sells from its catalog: an item or a package. */
interface ITemplatedItem {
    val id: String
    val name: String?
}
