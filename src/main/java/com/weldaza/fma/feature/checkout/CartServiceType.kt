package com.weldaza.fma.feature.checkout

/** Which cart backend a cart runs on. */
enum class CartServiceType {
    CONNECT,
    CONS_PLAT
}
