package com.weldaza.fma.feature.ftc.logs

/** The steps of capturing a contract screenshot, as breadcrumbs record them. */
enum class FTCBreadCrumbStatus { STARTED, CAPTURED, UPLOADED, FAILED }
