package com.weldaza.fma.feature.profile.domain.interactor

/**
 * The card the selected client keeps on file; the profile screens hold it, and nothing reads a
 * card through it yet.
 */
class GetSubscriberCreditCard
