package com.weldaza.fma.core.domain

/** A payment method of the signed-in client (its kinds join as their callers are built). */
sealed class PaymentMethod
