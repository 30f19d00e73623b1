package owner

import android.content.Context
import com.weldaza.fma.R

/**
 * The id of the business that owns this app, shipped in the app's resources.
 */
class GetOwnerId(private val context: Context) {
    operator fun invoke(): Int = context.resources.getInteger(R.integer.owner_id)
}
