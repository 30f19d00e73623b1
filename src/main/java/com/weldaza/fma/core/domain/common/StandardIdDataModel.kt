package com.weldaza.fma.core.domain.common

import com.lorrenor.consplat.data.StandardIdData

/** The consumer platform's standard id of a site's record, as the domain names it. */
typealias StandardIdDataModel = StandardIdData
