package util2

/**
 * Supplies two fixed string values through companion functions, callable without an instance.
 */
class ApiConstants {
    companion object {
        fun getEmpty(): String {
            return ""
        }
        fun getDefaultId(): String {
            return "37037"
        }
    }
}
