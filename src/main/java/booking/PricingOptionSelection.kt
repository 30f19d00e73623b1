package booking

/** A pricing option the member picks in the booking options sheet: its id, name and price label. */
data class PricingOptionSelection(
    val id: String,
    val name: String,
    val price: String,
)
