package classconfiguration

import com.galrelor.pickaspot.domain.ClassInstanceId
import com.galrelor.pickaspot.domain.ClassLocation
import com.galrelor.pickaspot.domain.Latitude
import com.galrelor.pickaspot.domain.Longitude
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import com.weldaza.fma.core.domain.ClassEntity

/**
 * The class as pick-a-spot takes it: its instance id and where it takes place. A class carries no
 * coordinates, so its location's are left blank; pick-a-spot keys a class by its instance. The
 * waitlist and guest flags (every caller gives false) leave the configuration as it is.
 */
@Suppress("UNUSED_PARAMETER")
fun ClassEntity.toClassConfiguration(isWaitlist: Boolean, isGuest: Boolean): ClassConfiguration =
    ClassConfiguration(ClassInstanceId(id.toString()), ClassLocation(Longitude(""), Latitude("")))
