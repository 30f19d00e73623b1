package cartmodel

/** The checkout block of a screen that ends in checkout: its state and the cart's lines and total. */
sealed class CartUiState {
    data class Content(
        val status: Status,
        val details: Details = Details(emptyList()),
        val total: String? = null
    ) : CartUiState()

    sealed class Status {
        object Idle : Status()
    }

    data class Details(val lineItems: List<LineItem>) {
        data class LineItem(
            val title: String,
            val secondaryText: String,
            val selectedOption: String?,
            val optionsCount: Int,
            val price: String,
            val isPass: Boolean
        )
    }
}
