package com.galrelor.contracts.interfaces

/** Receives the result of a task once it is done. */
abstract class TaskCallback<T> {
    abstract fun a(result: T)
}
