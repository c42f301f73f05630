package app.home

/** Now/next EPG info of a live channel shown in the hero. */
data class HeroLiveEpg(
    val channelId: String,
    val channelName: String,
    val epgNow: String?,
    val epgNext: String?,
    val epgNowStartEpoch: Long?,
    val epgNextStartEpoch: Long?,
    val logoUrl: String?
)
