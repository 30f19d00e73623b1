package com.weldaza.fma.core.flags

import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.LocationEntity

/** Invite a friend is offered when the owner's settings enable it and a location is selected. */
fun shouldShowIaf(settings: GlobalSettingsEntity?, location: LocationEntity?): Boolean =
    settings?.enableInviteAFriend == true && location != null
