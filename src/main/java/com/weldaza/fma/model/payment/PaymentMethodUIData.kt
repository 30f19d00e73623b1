package com.weldaza.fma.model.payment

import com.weldaza.fma.R

/**
 * Payment methods the app names itself, by the type the server gives them.
 */
enum class PaymentMethodUIData(val paymentType: String, val iconResource: Int?, val methodName: Int) {
    ACCOUNT("Account", null, R.string.payment_method_account),
    GOOGLE_PAY("GooglePay", null, R.string.payment_method_google_pay),
    PAY_NOW("PayNow", null, R.string.payment_method_pay_now),
    WE_CHAT_PAY("WeChatPay", null, R.string.payment_method_we_chat_pay)
}
