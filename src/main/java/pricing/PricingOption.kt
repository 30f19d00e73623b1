package pricing

/**
 * What a booking is paid with, as the booking options offer it: booking free, or a paid option
 * (a pass on file or a pricing option to buy).
 */
interface PricingOption
