package app.api.contracts

import kotlinx.coroutines.flow.Flow

/**
 * An item queue that suspends when an item is requested. The queue suspends indefinitely when there
 * are no items and when there are no items left.
 */
interface ItemQueue {
    /**
     * Observe items being added or taken.
     */
    fun observeItems(): Flow<KeyedItem>
    /**
     * Add an item to the queue.
     */
    fun addItem(item: KeyedItem)
    /**
     * Take an item from the queue. This should suspend if there is no item available and should
     * return the next item once it is available.
     */
    suspend fun takeItem(): KeyedItem
}
