package u0

/** What a query for filters asks for (its fields join as their callers are built). */
class FilterParams
