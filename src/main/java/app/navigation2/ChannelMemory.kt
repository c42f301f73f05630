/*
 * A value type that groups a channel id, an optional category and region, two epoch values and a
 * row index.
 */
package app.navigation2

data class ChannelMemory(
    val channelId: String,
    val categoryId: String?,
    val region: String?,
    val timeAnchorEpoch: Long,
    val programStartEpoch: Long?,
    val channelRowIndex: Int
) {
    /**
     * Prints with the prefix "Memory(" rather than the class name and lists every field in
     * declaration order.
     */
    override fun toString(): String =
        "Memory(channelId=$channelId, categoryId=$categoryId, region=$region, timeAnchorEpoch=$timeAnchorEpoch, programStartEpoch=$programStartEpoch, channelRowIndex=$channelRowIndex)"
}
