/*
 * Binds each of three content kinds to a fixed opaque hash string.
 */
package com.drareza.data.api

/**
 * CDN content types.
 */
enum class RailsContentType(val hash: String) {
    CHANNELS("3q69yb8hGS"),
    SPORTS("4jQDWSNMv4"),
    TWENTY_FOUR_SEVEN("5tzexEOIsq");
}
