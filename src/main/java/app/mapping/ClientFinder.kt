/*
 * Returns the first field whose name matches; a null name yields null.
 */
package app.mapping

import com.weldaza.fma.core.domain.ProfileFieldValue

fun List<ProfileFieldValue>.findByName(name: String?): ProfileFieldValue? {
    return name?.let { fieldName ->
        firstOrNull { field ->
            field.name == fieldName
        }
    }
}
