/*
 * Holds the single required classData argument for the class sign-up screen. fromBundle sets the
 * Bundle's class loader first, so the app's type can be unmarshalled. It then returns the stored
 * object, or throws if the key is missing, holds null, or the type is neither Parcelable nor
 * Serializable.
 */
package com.weldaza.fma.views.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import androidx.navigation.NavArgs
import com.galrelor.domain.ClassTypeObject
import java.io.Serializable

@StabilityInferred(parameters = 0)
public data class ScheduleClassSignupFragmentArgs(
  public val classData: ClassTypeObject
) : NavArgs {

public companion object {
  @JvmStatic
  public fun fromBundle(bundle: Bundle): ScheduleClassSignupFragmentArgs {
    // Without the app's class loader, the Bundle could fail to unparcel ClassTypeObject when it is
    // read below.
    bundle.setClassLoader(ScheduleClassSignupFragmentArgs::class.java.classLoader)
    val __classData : ClassTypeObject?
    if (bundle.containsKey("classData")) {
      // This check runs on the class at runtime, so an unsupported type throws even when the key
      // is present.
      if (Parcelable::class.java.isAssignableFrom(ClassTypeObject::class.java) ||
              Serializable::class.java.isAssignableFrom(ClassTypeObject::class.java)) {
        // The raw value is cast directly, so a value of another type under "classData" fails here
        // with a ClassCastException.
        __classData = bundle.get("classData") as ClassTypeObject?
      } else {
        throw UnsupportedOperationException(ClassTypeObject::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (__classData == null) {
        throw IllegalArgumentException("Argument \"classData\" is marked as non-null but was passed a null value.")
      }
    } else {
      throw IllegalArgumentException("Required argument \"classData\" is missing and does not have an android:defaultValue")
    }
    return ScheduleClassSignupFragmentArgs(__classData)
  }
}
}
