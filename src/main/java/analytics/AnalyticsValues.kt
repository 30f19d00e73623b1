package analytics

/** The values analytics events carry. */
object AnalyticsValues {
    /** What kind of item is bought; checkout opens the cart by it. */
    object ItemTypes {
        const val productType = "Product"
        const val contractType = "Contract"
        const val serviceType = "Service"
        const val classType = "Class"
    }
}
