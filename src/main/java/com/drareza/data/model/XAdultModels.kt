package com.drareza.data.model

/**
 * Render a clip duration in whole seconds as a short human-readable length -- e.g. 2025s ->
 * "33 min 45 secs", 45s -> "45 secs", 5400s -> "1h 30m" (hours + minutes only once it crosses the
 * hour mark, so a long clip doesn't print seconds).
 */
fun formatAdultDuration(totalSecs: Int): String {
    // Example: 3725 gives h = 1, m = 2, s = 5, so "1h 2m". Zero gives "0 secs".
    val h = totalSecs / 3600
    val m = (totalSecs % 3600) / 60
    val s = totalSecs % 60
    // Checked from the largest unit down, so the first non-zero unit picks the format.
    return when {
        h > 0 -> "${h}h ${m}m"
        m > 0 -> "$m min $s secs"
        else -> "$s secs"
    }
}

/** Map a title hit to the uniform model for live search rows. */
fun XAdultTitleHit.toLiveChannel(): LiveChannel = LiveChannel(
    name = title,
    streamType = "xxx",
    streamId = id,
    streamIcon = imageUrl,
    isAdult = 1,
    isLive = false,
    rawIsLiveLog = "adult_vod_forced_false",
    durationSecs = durationSec?.toInt()?.takeIf { it > 0 },
    duration = durationSec?.toInt()?.takeIf { it > 0 }?.let { formatAdultDuration(it) },
)
