package navigation

/** A place in the app a screen navigates to. */
interface Destination
