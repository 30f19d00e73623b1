package deeplink

/**
 * The app's deep links. The home screen's next visit module holds it.
 */
class DeepLinkRepository
