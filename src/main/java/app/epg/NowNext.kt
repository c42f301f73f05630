/*
 * Now/next programme data, with each field null when it is absent or not valid.
 */
package app.epg

data class NowNext(
    val nowTitle: String?,
    val nowStartEpoch: Long?,
    val nowStopEpoch: Long?,
    val nextTitle: String?,
    val nextStartEpoch: Long?,
    val nextStopEpoch: Long?,
)
