package app.catalog

/** The first screen a cold start reaches, as recorded by [ColdStartMetrics.recordStartPath]. */
enum class StartPath {
    LIVE_TV,
}
