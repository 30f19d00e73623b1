package connect

import java.io.Serializable

/**
 * The user's id at the connect (user account) service.
 */
data class ConnectUserId(val value: String) : Serializable {
    companion object {
        fun of(value: String) = ConnectUserId(value)
        fun create(value: String) = ConnectUserId(value)
        fun from(value: String) = ConnectUserId(value)
        fun empty() = ConnectUserId("")
    }
}
