package app.playback

/**
 * The dedupe store of off-air slate signals: OffAirSignalReporter (and its factory) take it as a constructor
 * argument only and call no member of it.
 */
class SignalDedupeStore
