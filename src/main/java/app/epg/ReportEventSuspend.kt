package app.epg

import app.cache.room.LiveChannelNameEntity

/**
 * Stores the given values together with the current time.
 */
internal suspend fun reportEventSuspend(store: ChannelNameCache, eventId: String, report: String, deploymentId: String) {
    val dao = store.store
    // eventId goes in normalizedName, report in rawName, the current millis in tvgId, and
    // deploymentId in source.
    dao.insert(
        LiveChannelNameEntity(
            normalizedName = eventId,
            rawName = report,
            tvgId = System.currentTimeMillis(),
            source = deploymentId,
        )
    )
}
