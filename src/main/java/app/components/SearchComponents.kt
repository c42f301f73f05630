package app.components

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The one shared slot for an outside voice trigger: the search screen installs its launcher here
 * while it is shown and clears it when it leaves.
 */
object VoiceSearchTrigger {
    @Volatile
    var handler: (() -> Unit)? = null
}

/**
 * An event's start (epoch seconds) as day and time, e.g. "Sat 20:45" (the live TV screen's
 * programme format); null for a missing or zero start.
 */
fun formatEventTime(epochSeconds: Long?): String? {
    if (epochSeconds == null || epochSeconds <= 0L) return null
    return SimpleDateFormat("EEE HH:mm", Locale.UK).format(Date(epochSeconds * 1000L))
}
