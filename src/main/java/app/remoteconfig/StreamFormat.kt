package app.remoteconfig

/** The container of a play template: HLS playlist or progressive TS. */
enum class StreamFormat {
    HLS,
    TS,
}
