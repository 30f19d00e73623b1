package request

import com.weldaza.fma.core.domain.CountryEntity

/** Asks for the regions (states, provinces) of one country. */
class RegionsRequest(val country: CountryEntity)
