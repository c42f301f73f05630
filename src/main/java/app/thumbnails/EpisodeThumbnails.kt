package app.thumbnails

/**
 * The image of an episode card. Episodes carry no still of their own here, so the card shows the
 * series image [imageUrl]; null when it is blank.
 */
fun episodeThumbnailUrl(index: Int, episodeNumber: Int?, imageUrl: String?): String? =
    imageUrl?.takeIf { it.isNotBlank() }
