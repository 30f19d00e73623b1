/*
 * Builds navigation requests from the class detail screen, one private data class per destination,
 * each pairing a fixed action id with a Bundle of named arguments. Callers can only create them
 * through the companion factory, which returns them typed as NavDirections. Each arguments read
 * builds a new Bundle, so changes to one Bundle never reach another. Two requests with equal
 * values compare equal because they are data classes.
 */
package com.weldaza.fma.feature.book

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.weldaza.fma.R
import com.galrelor.domain.ClassTypeObject
import com.galrelor.pickaspot.ui.param.ClassConfigurationAndroid
import java.io.Serializable

class ClassDetailFragmentDirections {

    /**
     * Both strings default to empty, but the factory always passes both of them explicitly.
     */
    private data class ActionClassDetailFragmentToBottomNavigationActivity(
        val result: String = "",
        val bookingAction: String = ""
    ) : NavDirections {

        /**
         * The getter runs on every access, and the key names must match what the receiving screen
         * reads.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("result", this.result)
                result.putString("booking_action", this.bookingAction)
                return result
            }

        override val actionId: Int = R.id.actionToBottomNavigation
    }

    private data class ActionClassDetailToPickASpotFragment(
        val classConfiguration: ClassConfigurationAndroid,
        val clientId: String,
        val toolbarTitle: String,
        val reserveSpot: Boolean
    ) : NavDirections {

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check is made on the declared class, not on the runtime object, so the same
                // branch is taken on every call. If a type implements both interfaces, it goes in
                // as Parcelable.
                if (Parcelable::class.java.isAssignableFrom(ClassConfigurationAndroid::class.java)) {
                    result.putParcelable("class_configuration",
                            this.classConfiguration as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ClassConfigurationAndroid::class.java)) {
                    result.putSerializable("class_configuration", this.classConfiguration as
                            Serializable)
                } else {
                    // This error surfaces only when arguments is read, not when the request is
                    // created through the factory.
                    throw UnsupportedOperationException(ClassConfigurationAndroid::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                result.putString("client_id", this.clientId)
                result.putString("toolbar_title", this.toolbarTitle)
                result.putBoolean("reserve_spot", this.reserveSpot)
                return result
            }

        override val actionId: Int = R.id.actionClassDetailToPickASpotFragment
    }

    /**
     * Its only argument is classData, stored under a camelCase key, unlike the snake_case keys
     * used by the other requests.
     */
    private data class ActionClassDetailToScheduleClassSignupFragment(val classData: ClassTypeObject) :
            NavDirections {

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The same compile-time type check as the spot-picking request, so Parcelable
                // again wins over Serializable.
                if (Parcelable::class.java.isAssignableFrom(ClassTypeObject::class.java)) {
                    result.putParcelable("classData", this.classData as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ClassTypeObject::class.java)) {
                    result.putSerializable("classData", this.classData as Serializable)
                } else {
                    throw UnsupportedOperationException(ClassTypeObject::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

        override val actionId: Int = R.id.actionClassDetailToScheduleClassSignupFragment
    }

    private data class ActionClassDetailToStaffActivity(
        val staffId: Long,
        val siteId: String,
        val region: String
    ) : NavDirections {

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The staff id goes in as a Long, so the receiver must read it with the Long
                // getter under this key.
                result.putLong("staff_id", this.staffId)
                result.putString("site_id", this.siteId)
                result.putString("region", this.region)
                return result
            }

        override val actionId: Int = R.id.actionClassDetailToStaffActivity
    }

    /**
     * The region string goes in under the same region key used by the staff request.
     */
    private data class ActionClassDetailToUserSelectionFragment(val region: String) : NavDirections {

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("region", this.region)
                return result
            }

        override val actionId: Int = R.id.actionClassDetailToUserSelectionFragment
    }

    /**
     * Naming the companion lets callers write either ClassDetailFragmentDirections.actionToStaff
     * or go through NavActionFactory explicitly.
     */
    companion object NavActionFactory {

        fun actionToBottomNavigation(result: String, bookingAction: String): NavDirections =
                ActionClassDetailFragmentToBottomNavigationActivity(result, bookingAction)

        /**
         * The flag reserveSpot is passed through unchanged as a Bundle boolean, next to the client
         * id and toolbar title.
         */
        fun actionToPickASpot(
            classConfiguration: ClassConfigurationAndroid,
            clientId: String,
            toolbarTitle: String,
            reserveSpot: Boolean
        ): NavDirections = ActionClassDetailToPickASpotFragment(classConfiguration, clientId, toolbarTitle,
                reserveSpot)

        fun actionToScheduleClassSignup(classData: ClassTypeObject): NavDirections =
                ActionClassDetailToScheduleClassSignupFragment(classData)

        fun actionToStaff(staffId: Long, siteId: String, region: String): NavDirections =
                ActionClassDetailToStaffActivity(staffId, siteId, region)

        fun actionToUserSelection(region: String): NavDirections = ActionClassDetailToUserSelectionFragment(region)
    }
}
