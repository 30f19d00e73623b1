/*
 * A closed set of three outcomes (idle, success, failure) that carry no data.
 */
package com.weldaza.fma.core.domain

sealed class ResultState {
    object Idle: ResultState()
    object Success: ResultState()
    object Failure: ResultState()
}
