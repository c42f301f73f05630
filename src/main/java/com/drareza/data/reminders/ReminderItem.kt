package com.drareza.data.reminders

import com.squareup.moshi.JsonClass

/**
 * A programme reminder set from the Live TV guide (RemindersManager keeps the list in prefs
 * `drareza_reminders` as JSON). Times are epoch seconds; a reminder is matched by channel id and start.
 */
@JsonClass(generateAdapter = true)
data class ReminderItem(
    val programTitle: String,
    val channelName: String,
    val channelId: String,
    val startTimestamp: Long,
    val stopTimestamp: Long,
)
