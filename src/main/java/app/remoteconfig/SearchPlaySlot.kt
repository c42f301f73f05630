package app.remoteconfig

/**
 * hls and ts are both nullable, so a slot may hold either variant, both, or neither.
 */
data class SearchPlaySlot(
    val index: Int,
    val hls: String?,
    val ts: String?,
)
