package requests

/** Asks for the home modules; [forceRefresh] reads them again instead of from memory. */
data class ModulesRequest(val forceRefresh: Boolean)
