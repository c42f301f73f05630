package com.drareza.data.repository

import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks current user activity for crash reporting.
 * Provides human-readable status like:
 * - "on screen: favorites"
 * - "playing movie: Die Hard"
 * - "playing series: The Office season 3 episode 3"
 * - "watching live tv: channel ESPN"
 */
class ActivityTracker(private val credentialsManager: CredentialsManager) {

    // Current screen being viewed
    private var currentScreen: String? = null

    // Playback info
    private var playbackType: String? = null // "movie", "series", "live_tv", or null
    private var playbackContent: String? = null // Movie name, series name
    private var seriesSeason: Int? = null
    private var seriesEpisode: Int? = null
    private var channelName: String? = null
    @Volatile
    private var isPlaying: Boolean = false

    /** Last attempted play URL. */
    @Volatile
    var lastAttemptedPlayUrl: String? = null
        private set

    @Volatile
    var lastAttemptedPlayTemplate: String? = null
        private set

    @Volatile
    var lastAttemptedPlaySourceKey: String? = null
        private set

    /** Single-use flag armed by [armEpisodeRailPrefetchGet]. */
    private val episodeRailPrefetchGetArmed = AtomicBoolean(false)

    /** Single-use flag armed by [armLiveRecoverGet]. */
    private val liveRecoverGetArmed = AtomicBoolean(false)

    /** Breadcrumb trail of recent user actions for crash context. */
    private val breadcrumbs = ArrayDeque<String>(MAX_BREADCRUMBS + 1)

    /** Screen load times in ms, keyed by screen name. */
    private val screenLoadTimes = LinkedHashMap<String, Long>(8, 0.75f, true)

    /** Timestamps when each screen load started. */
    private val screenLoadStarts = HashMap<String, Long>()

    /** Startup milestones: label → ms elapsed since [appCreateTimestamp]. */
    private val startupMilestones = LinkedHashMap<String, Long>()

    /** Epoch millis of app creation; 0 until set. */
    @Volatile
    var appCreateTimestamp: Long = 0L

    companion object {
        private const val MAX_BREADCRUMBS = 20
        private const val TAG = "ActivityTracker"
    }

    /**
     * Get ACS token for crash attribution (truncated for privacy).
     */
    private fun getAcsTokenString(): String? {
        val token = credentialsManager.acsToken
        // A blank token gives null. A 40-character token is reported as its first 16 characters
        // plus "...". Tokens of 16 characters or fewer pass unchanged.
        return if (token.isNullOrBlank()) null else if (token.length > 16) token.take(16) + "..." else token
    }

    /**
     * Get current local time string.
     */
    private fun getLocalTimeString(): String {
        val timeZone: TimeZone = TimeZone.getDefault()
        val calendar: Calendar = Calendar.getInstance(timeZone)
        // "z" appends the zone abbreviation. Locale.US keeps digits and names stable across device
        // locales.
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US)
        sdf.timeZone = timeZone
        return sdf.format(calendar.time)
    }

    /**
     * Get device timezone identifier.
     */
    private fun getTimezoneId(): String {
        return TimeZone.getDefault().id
    }

    /**
     * Append a timestamped action to the breadcrumb trail, keeping the last [MAX_BREADCRUMBS].
     */
    fun addBreadcrumb(action: String) {
        synchronized(breadcrumbs) {
            // A new formatter is built on every call because SimpleDateFormat must not be shared
            // across threads.
            val ts: String = java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(java.util.Date())
            breadcrumbs.addLast("$ts $action")
            // The deque is sized MAX_BREADCRUMBS + 1 because it briefly holds 21 entries here
            // before the oldest is dropped.
            if (breadcrumbs.size > MAX_BREADCRUMBS) breadcrumbs.removeFirst()
        }
    }

    fun markScreenLoadStart(screen: String) {
        screenLoadStarts[screen] = System.currentTimeMillis()
    }

    fun markScreenLoadEnd(screen: String) {
        // An end with no matching start is ignored. Removing the start means a second end for the
        // same load records nothing.
        val start = screenLoadStarts.remove(screen) ?: return
        val elapsed: Long = System.currentTimeMillis() - start
        screenLoadTimes[screen] = elapsed
        // screenLoadTimes is access-ordered, so first() is the screen recorded least recently.
        // Re-recording a screen moves it to the end, and the map keeps at most 10 screens.
        if (screenLoadTimes.size > 10) screenLoadTimes.remove(screenLoadTimes.keys.first())
    }

    fun recordStartupMilestone(label: String) {
        // Milestones are dropped, not queued, until appCreateTimestamp is set above 0.
        if (appCreateTimestamp > 0) {
            startupMilestones[label] = System.currentTimeMillis() - appCreateTimestamp
        }
    }

    fun setCurrentScreen(screen: String) {
        currentScreen = screen
        addBreadcrumb("→ $screen")
        // Entering any screen other than "player" wipes playback, the last attempted play and both
        // armed flags. Re-entering "player" keeps them.
        if (screen != "player") {
            clearPlaybackState()
        }
    }

    /**
     * Store the most recent non-blank play URL, template and source key.
     */
    fun setLastAttemptedPlay(playUrl: String?, playTemplate: String? = null, playSourceKey: String? = null) {
        // A null or blank argument leaves the earlier value in place, so a call with only a URL
        // keeps the previous template and source key.
        if (playUrl.isNullOrBlank().not()) lastAttemptedPlayUrl = playUrl
        if (playTemplate.isNullOrBlank().not()) lastAttemptedPlayTemplate = playTemplate
        if (playSourceKey.isNullOrBlank().not()) lastAttemptedPlaySourceKey = playSourceKey
    }

    /**
     * Arm a single-use flag consumed by [tryConsumeEpisodeRailPrefetchGet].
     */
    fun armEpisodeRailPrefetchGet() {
        episodeRailPrefetchGetArmed.set(true)
    }

    /**
     * Arm a single-use flag consumed by [tryConsumeLiveRecoverGet].
     */
    fun armLiveRecoverGet() {
        liveRecoverGetArmed.set(true)
    }

    /**
     * compareAndSet makes each arm yield true to exactly one caller; later calls get false until
     * re-armed.
     */
    fun tryConsumeEpisodeRailPrefetchGet(): Boolean =
        episodeRailPrefetchGetArmed.compareAndSet(true, false)

    fun tryConsumeLiveRecoverGet(): Boolean =
        liveRecoverGetArmed.compareAndSet(true, false)

    fun closeEpisodeRailPrefetchGet() {
        episodeRailPrefetchGetArmed.set(false)
    }

    fun closeLiveRecoverGet() {
        liveRecoverGetArmed.set(false)
    }

    fun setMoviePlayback(movieName: String) {
        // Each playback setter clears the other kinds' fields so onScreen and the snapshot never
        // mix movie, series and channel data.
        playbackType = "movie"
        playbackContent = movieName
        seriesSeason = null
        seriesEpisode = null
        channelName = null
        isPlaying = true
    }

    fun setSeriesPlayback(seriesName: String, season: Int, episode: Int) {
        playbackType = "series"
        playbackContent = seriesName
        seriesSeason = season
        seriesEpisode = episode
        channelName = null
        isPlaying = true
    }

    fun setLiveTvPlayback(channelName: String) {
        playbackType = "live_tv"
        playbackContent = null
        seriesSeason = null
        seriesEpisode = null
        this.channelName = channelName
        isPlaying = true
    }

    /**
     * Clear playback state (call when leaving player).
     */
    fun clearPlaybackState() {
        playbackType = null
        playbackContent = null
        seriesSeason = null
        seriesEpisode = null
        channelName = null
        isPlaying = false
        // Leaving the player also forgets the last attempted play, so a later crash is not tied to
        // an old URL.
        lastAttemptedPlayUrl = null
        lastAttemptedPlayTemplate = null
        lastAttemptedPlaySourceKey = null
        closeEpisodeRailPrefetchGet()
        closeLiveRecoverGet()
    }

    /**
     * Snapshot of the current activity for crash context.
     */
    fun getCrashContextSnapshot(): Map<String, Any?> {
        val screen = currentScreen ?: "unknown"
        return buildMap<String, Any?> {
            put("current_screen", screen)
            // Playback fields appear only while isPlaying. Play-snapshot entries with blank values
            // are left out.
            if (isPlaying) {
                put("playback_type", playbackType)
                put("content_name", playbackContent)
                put("channel_name", channelName)
                seriesSeason?.let { put("series_season", it) }
                seriesEpisode?.let { put("series_episode", it) }
                lastAttemptedPlaySnapshot.forEach { (k, v) -> if (!v.isNullOrBlank()) put(k, v) }
            }
            synchronized(breadcrumbs) {
                if (breadcrumbs.isNotEmpty()) put("breadcrumbs", breadcrumbs.toList())
            }
            // Copies are returned so later tracker updates do not change a snapshot already handed
            // out.
            if (screenLoadTimes.isNotEmpty()) put("screen_load_times_ms", LinkedHashMap(screenLoadTimes))
            if (startupMilestones.isNotEmpty()) put("startup_milestones_ms", LinkedHashMap(startupMilestones))
        }
    }

    // ============== Public Getters ==============

    /** ACS token (truncated) for crash attribution. */
    val acsToken: String? get() = getAcsTokenString()

    /** Human-readable screen status. */
    val onScreen: String get() {
        return when {
            // If a playback branch lacks its name, evaluation falls through to the screen line
            // rather than printing "null".
            isPlaying && playbackType == "movie" && playbackContent != null ->
                "playing movie: $playbackContent"
            isPlaying && playbackType == "series" && playbackContent != null -> {
                val season = seriesSeason
                val episode = seriesEpisode
                // Season and episode are shown only when both are set.
                if (season != null && episode != null) {
                    "playing series: $playbackContent season $season episode $episode"
                } else {
                    "playing series: $playbackContent"
                }
            }
            isPlaying && playbackType == "live_tv" && channelName != null ->
                "watching live tv: channel $channelName"
            currentScreen != null -> "on screen: $currentScreen"
            else -> "on screen: unknown"
        }
    }

    /**
     * True while movie, series or live playback is active (same flag as [onScreen] player lines).
     */
    fun isPlaybackActive(): Boolean = isPlaying

    // ============== Background Sync Context Properties ==============

    /** Current local time. */
    val time: String get() = getLocalTimeString()

    /** Device timezone identifier. */
    val timeZone: String get() = getTimezoneId()

    /**
     * Whether background sync should be deferred to reduce interference with user experience.
     * Returns true if the user is on the player screen or a detail view.
     */
    fun shouldDeferBackgroundSync(): Boolean {
        // With no screen set, sync is never deferred. Any screen name containing "detail" defers
        // it.
        val screen = currentScreen ?: return false
        return screen == "player" || screen.contains("detail")
    }

    /** Current screen name. */
    val currentScreenName: String? get() = currentScreen

    /** Last attempted play context. */
    val lastAttemptedPlaySnapshot: Map<String, String>
        get() = buildPlaySnapshot(
            credentialsManager,
            lastAttemptedPlayUrl,
            lastAttemptedPlayTemplate,
            lastAttemptedPlaySourceKey
        )
}
