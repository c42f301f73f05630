package app.remoteconfig

/**
 * As a data class, two candidates are equal when all five fields match.
 */
data class Candidate(
    val template: String,
    val sourceKey: String,
    val osp: OspType,
    val format: StreamFormat,
    val slotNumber: Int
)
