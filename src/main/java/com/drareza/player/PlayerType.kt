/*
 * Declares seven player type constants with no fields or behavior.
 */
package com.drareza.player

enum class PlayerType {
    LIVE_TV,
    MOVIE,
    SERIES,
    REPLAY,
    XXX,
    FAST_247,
    MEDIA3_TS,
}
