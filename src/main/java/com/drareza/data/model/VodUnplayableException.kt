package com.drareza.data.model

/**
 * Signals that a VOD title cannot be played; the message carries the content id and the reason.
 */
class VodUnplayableException(
    val contentId: String,
    val reason: String?,
    val toastMessage: String?,
    val title: String?,
) : Exception(
    "VOD_UNPLAYABLE content_id=$contentId reason=${reason ?: "hidden"}",
)
