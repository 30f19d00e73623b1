package pricingoptions

import pricing.PricingOption

/** A class the client can book without paying: no pass and no pricing option is used. */
object FreeBookingPricingOption : PricingOption
