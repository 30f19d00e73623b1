package com.weldaza.fma.feature.profile.domain

/** Whether the client agreed to the site's liability waiver. */
enum class LiabilityWaiverAgreementState { YES, NO }
