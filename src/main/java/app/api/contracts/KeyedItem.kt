package app.api.contracts

import result.OperationResult

/**
 * An offline item should have a way of identifying itself and a way to load itself.
 */
interface KeyedItem {
    /**
     * Key used to identify the offline item.
     */
    fun getKey(): String

    /**
     * Load details about the item such as start and end time. Note that loading the item can mean
     * downloading data as well.
     */
    suspend fun load(): OperationResult
}
