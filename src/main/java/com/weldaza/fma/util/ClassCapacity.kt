package com.weldaza.fma.util

import classsettings.ClassSettings
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity

/** The capacity chip shows once a class is loaded, the settings show capacity and the class is not unlimited. */
fun showCapacity(classEntity: ClassEntity?, settings: ClassSettings?): Boolean =
    classEntity != null && settings?.showCapacity == true &&
        classEntity.bookabilityState !is BookabilityState.Unlimited
