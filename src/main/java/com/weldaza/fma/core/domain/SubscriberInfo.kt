package com.weldaza.fma.core.domain

/**
 * What the subscriber gateway tells about a site: whether its clients sign in with a consumer
 * identity.
 */
data class SubscriberInfo(val hasConsumerIdentity: Boolean)
