package com.weldaza.fma.core.domain

import com.galrelor.connect.api.model.UserProfile

/** The signed-in user's profile at the connect user service. */
data class ConnectUserProfile(val user: UserProfile)
