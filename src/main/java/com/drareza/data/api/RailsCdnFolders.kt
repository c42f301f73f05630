/*
 * Gives fixed opaque identifier strings readable names so callers refer to CDN folders by
 * constant; as const vals they are inlined wherever used.
 */
package com.drareza.data.api

/**
 * CDN folder identifiers.
 */
object RailsCdnFolders {
    const val MOVIE_DETAILS = "U8X4TpgboF"
    
    const val MY_TV = "zY0otWWmJ7"
    
    const val CATEGORIES_247 = "3WH74Y3GMJ"
    
    const val CATEGORIES_SPORTS = "0x270kal6Q"
    
    const val CATEGORIES_LIVE = "0YiKiBQVKX"
    
    const val RAIL_MANIFESTS_HOME = "CDXVEGEAYF"
    
    const val RAIL_MANIFESTS_MOVIES = "DVlVj6OS19"
    
    const val RAIL_MANIFESTS_SERIES = "DzoMlxnfWx"
    
    const val SERIES_DETAILS = "7PqX2sNwKd"

    const val CATEGORY_MAPPING = "xf4zLLQW0D"
}
