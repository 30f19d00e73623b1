package choice

import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption

/** What pays for a cart item: a purchase option (at its price) or one of the client's passes (free). */
data class SelectedOption(val id: String?, val name: String?, val price: Double?, val isPass: Boolean) {
    companion object {
        fun fromPricingOption(option: PricingOption) = SelectedOption(option.id, option.name, option.price, false)

        fun fromPassDetails(pass: PassDetails) = SelectedOption(pass.id, pass.name, 0.0, true)
    }
}
