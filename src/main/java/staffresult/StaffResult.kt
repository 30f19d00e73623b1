package staffresult

import com.weldaza.fma.core.domain.StaffEntity

/**
 * The staff a repository found, or why it asked for none.
 */
sealed class StaffResult {
    data class Success(val staff: List<StaffEntity>) : StaffResult()
    data class ValidationError(val message: String) : StaffResult()
}
