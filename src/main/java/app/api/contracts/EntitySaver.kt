package app.api.contracts

import result.OperationResult

/**
 * Contract to save a domain entity to the persistent storage.
 */
interface EntitySaver<T> {
    /**
     * @param entity The domain entity to save to persistent storage
     * @return The result of the save operation
     */
    suspend fun save(entity: T): OperationResult
}
