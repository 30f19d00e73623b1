package com.weldaza.fma.feature.buy

import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/** The services that pay for a class, opened from the class detail screen with the class and region. */
class BuyServicesActivity : BmaAppCompatActivity()
