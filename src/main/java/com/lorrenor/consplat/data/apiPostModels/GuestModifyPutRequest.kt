/*
 * Sealed serializable base for guest modify request bodies, letting subclasses serialize
 * polymorphically.
 */
package com.lorrenor.consplat.data.apiPostModels

import kotlinx.serialization.Serializable

@Serializable
sealed class GuestModifyPutRequest
