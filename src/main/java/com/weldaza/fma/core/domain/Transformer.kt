/*
 * Implementers are called like functions, and since param defaults to null, a call may pass no
 * argument at all.
 */
package com.weldaza.fma.core.domain

interface Transformer<in Param, out Result> {
    operator fun invoke(param: Param? = null): Result
}
