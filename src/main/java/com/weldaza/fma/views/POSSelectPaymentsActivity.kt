package com.weldaza.fma.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.util.POSCache

/**
 * The payment method picker: lists the cached payment methods; the one tapped becomes the
 * cache's selected method and the screen ends RESULT_OK.
 */
class POSSelectPaymentsActivity : BmaAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cache = pendingCache ?: return finish()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            cache.allPaymentMethods.forEach { method ->
                addView(TextView(context).apply {
                    text = method.name.ifEmpty { method.type }
                    setOnClickListener {
                        cache.paymentFilter().setSelectedMethod(method)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
        })
    }

    companion object {
        /** The cache of the picker being opened; it is not parcelable, so it is handed over here. */
        private var pendingCache: POSCache? = null

        fun createIntent(context: Context, posCache: POSCache): Intent {
            pendingCache = posCache
            return Intent(context, POSSelectPaymentsActivity::class.java)
        }
    }
}
