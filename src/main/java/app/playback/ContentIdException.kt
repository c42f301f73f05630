package app.playback

/**
 * Thrown when a favourites content_id cannot be normalised for the current catalog API version.
 */
class ContentIdException(message: String) : IllegalArgumentException(message)
