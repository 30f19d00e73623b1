package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.feature.home.presentation.PickASpotState
import invite.InviteLinkBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import navigation.Destination
import time.DateFormats

/**
 * ViewModel for the class detail screen.
 */
class ClassDetailViewModel(
    private val inviteLinkBuilder: InviteLinkBuilder
) : ViewModel() {

    private var pendingSelection: PendingSelection? = null

    private val _classEntity = MutableLiveData<ClassEntity>()

    var className: String = ""

    var firstName: String? = null

    var isUnlimited: Boolean = false

    private var viewState: ClassDetailViewState = ClassDetailViewState()

    private val showShareBackgroundOverlay = MediatorLiveData<Boolean>()

    private val showShareLayout = MediatorLiveData<Boolean>()

    private val destination = MutableStateFlow<Class<out Destination>>(Destination::class.java)

    /**
     * Builds the invite link for the current class. With branded web links enabled the
     * link also carries the class date, the brand colors and the user's first name.
     */
    fun buildInviteLink(userFirstName: String, primaryColor: String, secondaryColor: String): String {
        // Both flags must be on. If either is off, the plain link is built without date, colors or
        // first name.
        return if (DevelopmentFlags.BRANDED_WEB_DEEP_LINK_PARAMETERS.isEnabled() &&
            ProductFlags.INVITE_A_FRIEND_BW_WEB_LINK.isEnabled()
        ) {
            // With no class entity set, each id becomes the literal text "null", since a null
            // safe-call result still has toString(). The date argument is then passed as null.
            inviteLinkBuilder.buildBrandedWebLink(
                _classEntity.value?.location?.siteId.toString(),
                _classEntity.value?.location?.locationId.toString(),
                _classEntity.value?.id.toString(),
                "book",
                _classEntity.value?.schedule?.date?.format(DateFormats.dateFormatter()),
                primaryColor,
                secondaryColor,
                userFirstName
            ).toString()
        } else {
            inviteLinkBuilder.buildWebLink(
                _classEntity.value?.location?.siteId.toString(),
                _classEntity.value?.location?.locationId.toString(),
                _classEntity.value?.id.toString(),
                "book"
            ).toString()
        }
    }

    fun clearPendingSelection() {
        pendingSelection = null
    }

    fun getPickASpotState(): PickASpotState? {
        // Copied into a local because viewState is a var, so the null check can smart-cast spotId.
        val spotId = viewState.spotId
        return if (spotId != null) {
            PickASpotState.Available(spotId, viewState.groupName, viewState.spotUrl, false)
        } else {
            // No spot chosen means there is no pick-a-spot state to show.
            null
        }
    }
}
