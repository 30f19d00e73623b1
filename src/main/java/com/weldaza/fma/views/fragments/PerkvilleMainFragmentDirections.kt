/*
 * Builds the navigation directions from the main Perkville screen to its invite, perks and redeem
 * screens, plus two actions that carry no arguments. Each private wrapper class pairs a fixed
 * action id with a Bundle that is built from its constructor values each time `arguments` is read.
 * The perks array goes under the key "perks", and the redeem wrapper also adds "userEntity".
 * Callers can only get instances through the companion functions, which return them typed as
 * NavDirections.
 */
package com.weldaza.fma.views.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.weldaza.fma.R
import com.weldaza.fma.model.PKVEntity
import com.weldaza.fma.model.Perk
import java.io.Serializable

@StabilityInferred(parameters = 0)
public class PerkvilleMainFragmentDirections private constructor() {
  private data class InviteAction(
    public val perks: Array<Perk>
  ) : NavDirections {
    /**
     * The fixed resource id is what NavController uses to find the invite action in the navigation
     * graph.
     */
    public override val actionId: Int = R.id.action_perkvilleMainFragment_to_perkvilleInviteFragment

    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        // A new Bundle is created on every read, so changing one returned Bundle does not affect
        // later reads.
        val result = Bundle()
        result.putParcelableArray("perks", this.perks as Array<Parcelable>)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other == null || other !is InviteAction) return false
      // Arrays are compared element by element, so two instances wrapping different arrays with
      // equal perks are equal.
      if (!perks.contentEquals(other.perks)) return false
      return true
    }

    public override fun hashCode(): Int {
      // contentHashCode matches the content-based equals above, so equal instances hash alike.
      val result = perks.contentHashCode()
      return result
    }

    public override fun toString(): String = "ActionPerkvilleMainFragmentToPerkvilleInviteFragment(perks=${perks.contentToString()})"
  }

  private data class PerksAction(
    public val perks: Array<Perk>
  ) : NavDirections {
    public override val actionId: Int = R.id.action_perkvilleMainFragment_to_perkvillePerksFragment

    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putParcelableArray("perks", this.perks as Array<Parcelable>)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other == null || other !is PerksAction) return false
      if (perks != other.perks) return false
      return true
    }

    public override fun hashCode(): Int {
      val result = perks.contentHashCode()
      return result
    }

    public override fun toString(): String = "ActionPerkvilleMainFragmentToPerkvillePerksFragment(perks=${perks.contentToString()})"
  }

  private data class RedeemAction(
    public val perks: Array<Perk>,
    public val userEntity: PKVEntity
  ) : NavDirections {
    public override val actionId: Int = R.id.action_perkvilleMainFragment_to_perkvilleRedeemFragment

    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putParcelableArray("perks", this.perks as Array<Parcelable>)
        // These are runtime checks on PKVEntity's class: Parcelable is tried first, then
        // Serializable, and if the class is neither, reading `arguments` throws instead of
        // returning a Bundle.
        if (Parcelable::class.java.isAssignableFrom(PKVEntity::class.java)) {
          result.putParcelable("userEntity", this.userEntity as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PKVEntity::class.java)) {
          result.putSerializable("userEntity", this.userEntity as Serializable)
        } else {
          throw UnsupportedOperationException(PKVEntity::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other == null || other !is RedeemAction) return false
      if (perks != other.perks) return false
      if (userEntity != other.userEntity) return false
      return true
    }

    public override fun hashCode(): Int {
      var result = perks.contentHashCode()
      // The 31-multiplier combines both fields; for example, a perks hash of 2 and a userEntity
      // hash of 5 give 31 * 2 + 5 = 67.
      result = 31 * result + userEntity.hashCode()
      return result
    }

    public override fun toString(): String = "ActionPerkvilleMainFragmentToPerkvilleRedeemFragment(perks=${perks.contentToString()}, userEntity=${userEntity})"
  }

  /**
   * These factories are the only way to create the private wrapper classes.
   */
  public companion object {
    public fun toPerkvilleInvite(perks: Array<Perk>): NavDirections = InviteAction(perks)

    public fun toPerkvillePerks(perks: Array<Perk>): NavDirections = PerksAction(perks)

    public fun toPerkvilleRedeem(perks: Array<Perk>, userEntity: PKVEntity): NavDirections =
        RedeemAction(perks, userEntity)

    /**
     * ActionOnlyNavDirections holds only the action id and supplies an empty arguments Bundle.
     */
    public fun actionOnlyOne(): NavDirections =
        ActionOnlyNavDirections(R.id.action_only_one)

    public fun actionOnlyTwo(): NavDirections =
        ActionOnlyNavDirections(R.id.action_only_two)
  }
}
