package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.apiPostModels.AssignItemActionType
import com.lorrenor.consplat.data.apiPostModels.GuestModifyPutRequest
import com.lorrenor.consplat.data.apiPostModels.ModifyToDependentRequest
import com.lorrenor.consplat.data.apiPostModels.ModifyToGuestRequest
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.GuestType
import com.lorrenor.consplat.networking.util.ApiError
import com.lorrenor.consplat.networking.util.ApiResult

class DependentsApiController(
	private val consplatClient: ConsPlatClient,
) {

	private suspend fun createAndModifyGuest(
		userIdentifier: String,
		guestType: GuestType,
		lastCart: CartV2,
	): ApiResult<CartV2, ApiError> {
		val cartId = lastCart.id.orEmpty()
		consplatClient.addGuestToCart(cartId).let { result ->
			when (result) {
				is ApiResult.Failure -> return result
				is ApiResult.Success -> {
					// the newly added guest is the one not yet linked to any user
					val guestId = result.data.guests
						.firstOrNull { (it.linkedGuestId == null) && (it.relationshipId == null) }
						?.id.orEmpty()
					// The added guest must appear unlinked in the response, otherwise NotFound.
					if (guestId.isEmpty()) return ApiResult.Failure(ApiError.NotFound())
					val updateGuestField: GuestModifyPutRequest = if (guestType == GuestType.GUEST) {
						ModifyToGuestRequest(userIdentifier)
					} else {
						ModifyToDependentRequest(userIdentifier)
					}
					// Takes the cart id from the response rather than from lastCart.
					val updatedCartId = result.data.id.orEmpty()
					return consplatClient.modifyGuest(updatedCartId, guestId, updateGuestField)
				}
			}
		}
	}

	suspend fun attachCartItemsToUser(
		switchUserRequest: AttachItemsToUserRequest,
		lastCart: CartV2,
	): ApiResult<CartV2, ApiError> {
		var result: ApiResult<CartV2, ApiError> = ApiResult.Success(lastCart)
		val userId = switchUserRequest.userIdentifier

		val guestId: String = lastCart.guests
			.firstOrNull { (it.linkedGuestId == userId) || (it.relationshipId == userId) }
			?.id
			?: run {
				val updatedResult = createAndModifyGuest(userId, switchUserRequest.guestType, lastCart)
				result = updatedResult
				when (updatedResult) {
					is ApiResult.Failure -> return result
					is ApiResult.Success -> {
						// After modifyGuest, the guest must be linked to userId, otherwise
						// NotFound.
						val newGuestId = updatedResult.data.guests
							.firstOrNull { (it.linkedGuestId == userId) || (it.relationshipId == userId) }
							?.id
							?: return ApiResult.Failure(ApiError.NotFound())
						newGuestId
					}
				}
			}

		// A null item list fails with NotFound even after a guest was just created above.
		val cartItemIdsToUpdate = switchUserRequest.cartItemIds ?: return ApiResult.Failure(ApiError.NotFound())
		cartItemIdsToUpdate.forEach { cartItemId ->
			run {
				if (switchUserRequest.guestType == GuestType.GUEST) {
					val cartItem = lastCart.items.firstOrNull{ it.id==cartItemId }
					// GUEST users skip pricing-option items. Ids not found in lastCart are still
					// linked.
					if (cartItem?.type==CartItem.PRICING_OPTION.value) return@run
				}
				val lastCartId = lastCart.id.orEmpty()
				result = consplatClient.linkUnlinkItemToGuest(
					lastCartId,
					guestId,
					cartItemId,
					AssignItemActionType.ITEM_ASSIGN,
				)
				if (result is ApiResult.Failure) return result
			}
		}
		// The first failed link call ends the loop. With an empty list, it is the guest-creation
		// result, or the last cart when the guest already existed.
		return result
	}

	/**
	 * Reassign all user items from previous user identifier to new user identifier
	 * in last cart.
	 */
	suspend fun reassignAllUsersItems(
		previousUserIdentifier: String,
		newUserIdentifier: String,
		guestType: GuestType,
		lastCart : CartV2
	): ApiResult<CartV2, ApiError> {

		var updatedCart: CartV2 = lastCart
		// holds the result of the last call, which is returned
		var completedResult: ApiResult<CartV2, ApiError> = ApiResult.Success(lastCart)

		// The previous user must already be a guest on the cart.
		val previousGuestId = updatedCart.guests
			.firstOrNull { (it.linkedGuestId == previousUserIdentifier) || (it.relationshipId == previousUserIdentifier) }
			?.id ?:
		return ApiResult.Failure(ApiError.NotFound())

		// does the new user exist on the cart already?
		var newGuestId = updatedCart.guests
			.firstOrNull { (it.linkedGuestId == newUserIdentifier) || (it.relationshipId == newUserIdentifier) }
			?.id

		// if not, let's add them as a guest and provide linkedGuestId or relationshipId
		if (newGuestId == null) {
			// Later lookups must use the cart returned after the guest is modified, because
			// lastCart lacks the new guest.
			updatedCart = when (val result = createAndModifyGuest(newUserIdentifier, guestType, updatedCart).also { completedResult = it }) {
				is ApiResult.Failure -> return result
				is ApiResult.Success -> result.data
			}
			newGuestId = updatedCart.guests
				.firstOrNull { (it.linkedGuestId == newUserIdentifier) || (it.relationshipId == newUserIdentifier) }
				?.id
		}
		// if the abstracted call above failed to return a guestId (for the person we were interested in adding), then return with failure
		if (newGuestId == null) {
			return ApiResult.Failure(ApiError.NotFound())
		}
		// re-assign all of the old user's items to the new user
		val updatedCartItems = updatedCart.guestItems.filter { cartItem ->
			cartItem.guestId == previousGuestId &&
				cartItem.cartItemId != null
		}
		for (cartItem in updatedCartItems) {
			completedResult = consplatClient.linkUnlinkItemToGuest(
				updatedCart.id.orEmpty(),
				newGuestId,
				cartItem.cartItemId.orEmpty(),
				AssignItemActionType.ITEM_ASSIGN,
			)
			if (completedResult is ApiResult.Failure) return completedResult
		}
		// The first failed link call ends the loop. With no items to move, it is the
		// guest-creation result, or the last cart when the new guest already existed.
		return completedResult
	}
}
