/*
 * Stand-in for the company's connect library, which is not available here: the backends the app
 * can be pointed at, with only the members the app uses.
 */
package com.galrelor.connect.utils

enum class Endpoint { PRODUCTION, STAGING, DEVELOPMENT }
