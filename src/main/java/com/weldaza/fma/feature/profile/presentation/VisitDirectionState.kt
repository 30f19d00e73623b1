/*
 * Models one VisitEntityDirection as either empty or holding a VisitEntity with loading flags for
 * two actions. Each subclass passes its direction up to the shared property.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection

sealed class VisitDirectionState(val direction: VisitEntityDirection) {

    /**
     * Equality, hashing and text use only the direction, so two Empty states for one direction are
     * equal.
     */
    class Empty(val emptyDirection: VisitEntityDirection) : VisitDirectionState(emptyDirection) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Empty) return false

            return emptyDirection == other.emptyDirection
        }

        override fun hashCode(): Int {
            return emptyDirection.hashCode()
        }

        override fun toString(): String {
            return "Empty(emptyDirection=$emptyDirection)"
        }
    }

    /**
     * The var loading flags are part of the generated equals and hashCode.
     */
    data class Available(
        val entity: VisitEntity,
        var primaryActionLoading: Boolean = false,
        var secondaryActionLoading: Boolean = false,
        val availableDirection: VisitEntityDirection,
    ) : VisitDirectionState(availableDirection)
}
