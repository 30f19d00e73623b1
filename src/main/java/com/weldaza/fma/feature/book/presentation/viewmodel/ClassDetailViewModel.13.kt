 * Takes constructor arguments, so it cannot be built by the default ViewModel factory, which needs
 * a no-argument constructor; a custom factory or injector must supply all four.
    private val getReservation: GetReservation
