package com.weldaza.fma.views

import android.content.Context
import android.content.Intent
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/** Adds a payment card to the account; the class detail screen opens it when billing info is missing. */
class AddPaymentCardActivity : BmaAppCompatActivity() {
    companion object {
        fun newIntent(context: Context, cardId: String?, isBillingInfoRequired: Boolean): Intent =
            Intent(context, AddPaymentCardActivity::class.java)
                .putExtra("card_id", cardId)
                .putExtra("billing_info_required", isBillingInfoRequired)
    }
}
