package com.weldaza.fma.core.data.cache

import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * SQL built at run time for the DAOs' @RawQuery methods; values go in bindArgs.
 */
typealias RawSqlQuery = SimpleSQLiteQuery

/**
 * "ORDER BY a ASC, b DESC" from (column, ascending) pairs; an empty list gives "".
 */
fun orderByClause(orderBy: List<Pair<String, Boolean>>): String =
    if (orderBy.isEmpty()) "" else
        orderBy.joinToString(prefix = "ORDER BY ", separator = ", ") { (column, ascending) ->
            "$column ${if (ascending) "ASC" else "DESC"}"
        }
