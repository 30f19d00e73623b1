package com.weldaza.fma.feature.video.domain.interactor

/**
 * Signs a livestream link for the member. The home screen's next visit module holds it.
 */
class BuildUriWithNonce
