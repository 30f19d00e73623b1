package u0

/** What a query for purchase history entries asks for (its fields join as their callers are built). */
class ListParams
