/*
 * A memberless marker that bounds which payload types Jwt.parse can produce.
 */
package com.weldaza.fma.core.domain

interface JwtPayload
