package app.events

import com.drareza.data.model.LiveChannel

/** Window assumed for an event whose stop time is not known (the search screen's example: start 1000, end 4600). */
private const val DEFAULT_EVENT_SECONDS = 3600L

/**
 * The end of an event in epoch seconds: its stop time when known, otherwise one hour after its
 * start (0 when neither is known).
 */
fun eventEndEpoch(channel: LiveChannel): Long {
    val stop = channel.eventStopEpoch
    if (stop != null && stop > 0L) return stop
    val start = channel.eventStartEpoch ?: return 0L
    return if (start > 0L) start + DEFAULT_EVENT_SECONDS else 0L
}

/** True once [now] (epoch seconds) has reached the event's end; an event without a start never ends. */
fun isEventEnded(channel: LiveChannel, now: Long): Boolean {
    val start = channel.eventStartEpoch ?: return false
    if (start <= 0L) return false
    return now >= eventEndEpoch(channel)
}
