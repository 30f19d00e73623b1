package com.weldaza.fma.core.domain

/**
 * Sealed class representing different site selection states.
 */
sealed class SiteSelection {
    /**
     * Represents a single site selection.
     * @property siteId The ID of the selected site.
     */
    data class SingleSite(val siteId: Long) : SiteSelection()
    
    /**
     * Represents selection of all sites.
     */
    object AllSites : SiteSelection()
    
    /**
     * Represents the absence of a site selection.
     */
    object NoSite : SiteSelection()
}
