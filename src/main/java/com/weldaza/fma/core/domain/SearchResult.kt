package com.weldaza.fma.core.domain

/** One result of a search (its fields join as their callers are built). */
class SearchResult
