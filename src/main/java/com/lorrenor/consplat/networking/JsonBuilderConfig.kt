/*
 * Callable singleton that sets four flags to true on the builder it receives.
 */
package com.lorrenor.consplat.networking

import ia.c_2

object JsonBuilderConfig : (c_2) -> Unit {
	override fun invoke(builder: c_2) {
		builder.h(true)
		builder.j(true)
		builder.i(true)
		builder.g(true)
	}
}
