package classactions

import androidx.annotation.StringRes
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.alreadyEnrolledInClass
import com.weldaza.fma.core.domain.isWaitlisted

/**
 * The label of a class's secondary action: signing in for a signed-out user, otherwise leaving
 * the waitlist or cancelling the booking the user (or the family member booked for) holds; 0 when
 * there is none.
 */
@StringRes
fun resolveActionTextRes(
    classEntity: ClassEntity,
    isLoggedIn: Boolean,
    hasRequiredInfo: Boolean,
    isFamilyMemberSelected: Boolean
): Int = when {
    !isLoggedIn -> R.string.login_sign_in
    classEntity.isWaitlisted -> R.string.leave_waitlist_button_text
    classEntity.alreadyEnrolledInClass -> R.string.cancel_booking_button_text
    else -> 0
}
