package u0

/** What a search asks for (its fields join as their callers are built). */
class SearchParams
