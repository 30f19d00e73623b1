package addon

/** An add-on of an appointment service as the add-ons screen lists it, and whether it is chosen. */
data class AddOnItem(
    val id: String,
    val name: String,
    val price: Double?,
    val duration: Int?,
    val isSelected: Boolean = false,
)

/** The add-ons screen's list: shown, or being sent on to booking (the list stays shown). */
sealed class AddOnListState(open val items: List<AddOnItem>) {
    data class Content(override val items: List<AddOnItem>) : AddOnListState(items)
    data class Loading(override val items: List<AddOnItem>) : AddOnListState(items)
}

/** A change the user makes to an add-on in the list: tapped (select) or changed in place (update). */
sealed class AddOnViewState(val addOn: AddOnItem) {
    class Selected(addOn: AddOnItem) : AddOnViewState(addOn)
    class Updated(addOn: AddOnItem) : AddOnViewState(addOn)
}
