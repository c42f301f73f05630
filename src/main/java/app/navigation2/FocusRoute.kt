package app.navigation2

/**
 * The screen a playback was started from, kept in FocusMemory.lastRouteState so the way back can
 * restore it (the live TV guide sets LIVE_TV when a channel is chosen).
 */
enum class FocusRoute {
    LIVE_TV,
}
