package com.weldaza.fma.feature.profile.domain.interactor

/**
 * Handed to the location picker, which calls nothing on it.
 */
class ClearLocationData
