package app.mapping

import com.weldaza.fma.core.domain.SiteDomain

// Finds a site by name, ignoring case.
internal fun List<SiteDomain>.findByNameIgnoreCase(name: String?): SiteDomain? {
    // A null name gives null; among duplicates, the first in list order wins.
    return name?.let { n ->
        find { it.name.equals(n, ignoreCase = true) }
    }
}
