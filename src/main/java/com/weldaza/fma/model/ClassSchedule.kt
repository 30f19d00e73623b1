package com.weldaza.fma.model

import android.os.Parcel
import android.os.Parcelable

/** A class of the schedule, named by its description, as checkout is handed it. */
class ClassSchedule(val classDescription: ClassDescription? = null) : Parcelable {
    /** What a class is: its name. */
    class ClassDescription(val name: String?)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (classDescription == null) 0 else 1)
        classDescription?.let { parcel.writeString(it.name) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClassSchedule> = object : Parcelable.Creator<ClassSchedule> {
            override fun createFromParcel(parcel: Parcel): ClassSchedule =
                ClassSchedule(if (parcel.readInt() == 0) null else ClassDescription(parcel.readString()))

            override fun newArray(size: Int): Array<ClassSchedule?> = arrayOfNulls(size)
        }
    }
}
