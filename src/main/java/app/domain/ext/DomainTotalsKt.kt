/*
 * Adds the profile's aScore and eScore into one integer total.
 */
package app.domain.ext

import com.weldaza.fma.core.domain.ProfileClass

fun ProfileClass.totalScore(): Int = aScore() + eScore()
