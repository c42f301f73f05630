package app.livetv

/**
 * One block of the EPG guide grid: consecutive listings of the same title merged into one span
 * (ProgramGridView.buildProgramBlocks). Times are epoch seconds, the end is exclusive.
 */
data class MergedProgram(
    val title: String,
    val startTimestamp: Long,
    val endTimestamp: Long
)
