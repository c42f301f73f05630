/*
 * Maps a stream URL, or failing that a stream type string, to one of seven player path codes, each
 * carrying a URL digit, a player name and a PlayerType. URL parsing checks for an HLS playlist
 * first, then reads the first /1/ to /6/ or /10/ path segment and folds live codes into MPV_TS, so
 * fromUrl never yields LIVE_TV. resolve falls back to the stream type and then MOVIE, so it never
 * returns null.
 */
package com.drareza.player

/**
 * Player path code taken from a `/digit/` segment of the stream URL; the URL code takes
 * precedence over the stream type.
 */
enum class MintPathCode(
    val digit: Int,
    val playerName: String,
) {
    LIVE_TV(1, "LiveTvPlayer"),
    MOVIE(2, "MoviePlayer"),
    SERIES(3, "SeriesPlayer"),
    REPLAY(4, "ReplayPlayer"),
    XXX(5, "XxxPlayer"),
    FAST_247(6, "Fast247Player"),
    MPV_TS(10, "ProgressiveTsPlayer");

    /**
     * For example MPV_TS gives "/10/".
     */
    val pathMarker: String get() = "/$digit/"

    val playerType: PlayerType
        get() = when (this) {
            LIVE_TV -> PlayerType.LIVE_TV
            MOVIE -> PlayerType.MOVIE
            SERIES -> PlayerType.SERIES
            REPLAY -> PlayerType.REPLAY
            XXX -> PlayerType.XXX
            FAST_247 -> PlayerType.FAST_247
            // MPV_TS is the only entry whose PlayerType name differs from its own.
            MPV_TS -> PlayerType.MEDIA3_TS
        }

    val isLiveHls: Boolean get() = this == FAST_247
    val isMpvTs: Boolean get() = this == MPV_TS
    /**
     * True for MOVIE, SERIES, REPLAY and XXX.
     */
    val isProgressiveVod: Boolean get() = !isLiveHls && !isMpvTs && this != LIVE_TV

    companion object {
        /**
         * The required trailing slash keeps /10/ from matching as /1/; segments such as /7/ or
         * /12/ never match.
         */
        private val PATH_RE = Regex("/(?:10|[1-6])/")

        /**
         * Returns null for a digit with no entry, such as 7.
         */
        fun fromDigit(digit: Int): MintPathCode? =
            entries.firstOrNull { it.digit == digit }

        fun fromUrl(url: String?): MintPathCode? {
            if (url.isNullOrBlank()) return null
            // Playlist URLs win before any path digit is read.
            if (isLiveHlsPlaylistUrl(url)) return FAST_247
            // Query and fragment are dropped so digits inside them are ignored.
            val path = url.lowercase().substringBefore('?').substringBefore('#')
            val segment = PATH_RE.find(path)?.value ?: return null
            val digit = segment.trim('/').toIntOrNull() ?: return null
            // Example: a path ending /p/1/55.ts finds /1/, giving LIVE_TV, which liveAsTs turns
            // into MPV_TS.
            return fromDigit(digit)?.let { liveAsTs(it) }
        }

        /**
         * "live" and the 24/7 spellings map straight to MPV_TS, consistent with liveAsTs.
         */
        fun fromStreamType(streamType: String?): MintPathCode? =
            when (streamType.orEmpty().trim().lowercase()) {
                "247", "24-7", "24/7", "live" -> MPV_TS
                "replay", "replays" -> REPLAY
                "series", "episode" -> SERIES
                "movies", "movie", "vod" -> MOVIE
                "xxx", "adult" -> XXX
                else -> null
            }

        /** URL path code wins; fall back to [streamType] when the URL has no known code, then to MOVIE. */
        fun resolve(url: String?, streamType: String? = null): MintPathCode {
            if (isLiveHlsPlaylistUrl(url)) return FAST_247
            // A blank or unrecognised URL with an unknown or null type ends at MOVIE.
            return fromUrl(url) ?: fromStreamType(streamType) ?: MOVIE
        }

        fun isLiveHlsPlaylistUrl(url: String?): Boolean = isM3u8Url(url)

        fun isM3u8Url(url: String?): Boolean {
            if (url.isNullOrBlank()) return false
            val path = url.lowercase().substringBefore('?').substringBefore('#')
            // Matching is case-insensitive, and a path containing /livehls/ counts even without
            // the .m3u8 suffix.
            return path.endsWith(".m3u8") || path.contains("/livehls/")
        }

        /** Live codes are played as MPV TS. */
        fun liveAsTs(code: MintPathCode): MintPathCode =
            if (code == LIVE_TV || code == FAST_247) MPV_TS else code
    }
}
