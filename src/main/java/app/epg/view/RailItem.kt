package app.epg.view

/**
 * The guide grid's current selection (ProgramGridView.getSelectionInfo): the selected channel's
 * stream id, the focus time (epoch seconds), the focused program's start (null when the row has
 * none) and the channel's row index.
 */
data class RailItem(
    val streamId: String,
    val rowKey: Long,
    val playedAt: Long?,
    val epgPosition: Int
)
