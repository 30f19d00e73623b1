    /**
     * Holds the current class in LiveData and a view state, reading the class's site, location, id
     * and date as strings for invite links and building an available pick-a-spot state.
     */
    private val inviteLinkBuilder: InviteLinkBuilder

    private val _classEntity = MutableLiveData<ClassEntity>()

    private var viewState: ClassDetailViewState = ClassDetailViewState()

                /**
                 * With no class set, the safe-call chain gives null, and toString() turns it into
                 * the text "null"; the formatted date stays null.
                 */
                _classEntity.value?.location?.siteId.toString(),
                _classEntity.value?.location?.locationId.toString(),
                _classEntity.value?.id.toString(),
                _classEntity.value?.schedule?.date?.format(DateFormats.dateFormatter()),
                _classEntity.value?.location?.siteId.toString(),
                _classEntity.value?.location?.locationId.toString(),
                _classEntity.value?.id.toString(),

        val spotId = viewState.spotId
            /**
             * Spot id, group name and URL are all read from the same view state.
             */
            PickASpotState.Available(spotId, viewState.groupName, viewState.spotUrl, false)
