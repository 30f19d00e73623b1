/*
 * Copies a remote waitlisting's id and position into an entity.
 */
package data.mapping

import com.weldaza.fma.core.data.remote.model.Waitlisting
import com.weldaza.fma.core.domain.WaitlistingEntity

fun Waitlisting.toWaitlist() = WaitlistingEntity(
    id = id,
    position = position,
)
