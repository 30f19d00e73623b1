/*
 * Exposes a single synchronous Boolean check of whether a connection is available.
 */
package app.api.contracts

interface ConnectionStatus {
    fun isConnected(): Boolean
}
