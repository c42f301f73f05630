package app.navigation2

import dagger.hilt.android.EntryPointAccessors

/**
 * Launches [com.drareza.ui.screens.player.PlayerActivity] through [launcher] for the
 * player back-stack entry. When playback is recovered after process death, the
 * active session's fields override the navigation arguments.
 */
internal class PlayerLaunchJob(
    private val activity: androidx.activity.ComponentActivity?,
    private val navBackStackEntry: androidx.navigation.NavBackStackEntry,
    private val returnRoute: String?,
    private val context: android.content.Context,
    private val launcher: androidx.activity.result.ActivityResultLauncher<android.content.Intent>,
) {
    fun run() {
        run {
            // Without an activity or nav arguments nothing launches, and the breadcrumb is left
            // unchanged.
            val entryActivity = activity ?: return@run
            val args = navBackStackEntry.arguments ?: return@run
            // Record the breadcrumb before launching the player.
            FocusMemory.pendingBreadcrumb = returnRoute
            // Process-death recovery: resolve the active playback session.
            val appContext = context.applicationContext
            val appComponent = EntryPointAccessors.fromApplication(
                appContext,
                AppConstants::class.java,
            )
            val activePlaybackStore = appComponent.activePlaybackStore()

            val rawStreamType = args.getString("streamType")
            val rawStreamId = args.getString("streamId")

            val decision = PlaybackRecovery.resolveRecovery(activePlaybackStore, rawStreamType, rawStreamId)

            // The pop flag is only logged. The player still launches with whatever the decision
            // resolved.
            if (decision.popPlayerRoute) {
                android.util.Log.e("DrareZaNavHost", "PROCESS_DEATH_STALE — unexpected pop flag; continuing player launch")
                // Fall through to launch PlayerActivity.
            }

            val activeSession = decision.session
            val recoveringFromDeath = decision.recoveringFromDeath

            // Stored nav args are rewritten only when recovering with a live session, not on
            // normal launches.
            if (activeSession != null && recoveringFromDeath) {
                FocusMemory.updatePlayerNavArgs(activeSession)
            }

            // Session values take precedence over nav args.
            val resolvedStreamType = activeSession?.streamType ?: rawStreamType
            val resolvedStreamId = activeSession?.streamId ?: rawStreamId

            val streamName = activeSession?.streamName ?: args.getString("streamName")
            val seriesId = activeSession?.seriesId ?: args.getString("seriesId")
            val streamIcon = activeSession?.streamIcon ?: args.getString("streamIcon")
            val extension = activeSession?.extension ?: args.getString("extension")
            val tmdbId = activeSession?.tmdbId ?: args.getString("tmdbId")
            // The route carries them as text: a missing, empty or negative season or episode
            // gives null, so no extra is added.
            val seasonNumber = activeSession?.seasonNumber ?: args.getString("seasonNumber")?.toIntOrNull()?.takeIf { it >= 0 }
            val episodeNumber = activeSession?.episodeNumber ?: args.getString("episodeNumber")?.toIntOrNull()?.takeIf { it >= 0 }
            // When recovering with a session, the session's position wins and the nav arg is
            // ignored. Otherwise the nav arg is used. Negative values mean none, so -1 adds no
            // extra.
            val startPositionMs = if (recoveringFromDeath && activeSession != null) {
                activeSession.startPositionMs.takeIf { it >= 0L }
            } else {
                args.getLong("startPosition", -1L).takeIf { it >= 0L }
            }
            // Only whether catalogTemplate is set is logged, never its value.
            val hasCatalogTemplateFromArgs = !args.getString("catalogTemplate").isNullOrBlank()

            android.util.Log.e(
                "DrareZaNavHost",
                "Launching PlayerActivity streamType=$resolvedStreamType streamId=$resolvedStreamId catalogTemplate=${if (hasCatalogTemplateFromArgs) "set" else "null"} recover=$recoveringFromDeath",
            )
            val intent = android.content.Intent(entryActivity, com.drareza.ui.screens.player.PlayerActivity::class.java)
            // Extras are added only for non-null values, so PlayerActivity sees the key as absent
            // rather than null.
            if (resolvedStreamType != null) intent.putExtra("streamType", resolvedStreamType)
            if (resolvedStreamId != null) intent.putExtra("streamId", resolvedStreamId)
            if (streamName != null) intent.putExtra("streamName", streamName)
            // The nav streamUrl is only passed when not recovering.
            if (!recoveringFromDeath) {
                args.getString("streamUrl")?.let { intent.putExtra("streamUrl", it) }
            }
            // These strings always come from nav args, even when recovering, because the session
            // does not override them here.
            args.getString("catalogTemplate")?.let { intent.putExtra("catalogTemplate", it) }
            // The graph declares isLive a Boolean: it goes on as its text, as PlayerActivity reads it.
            args.get("isLive")?.let { intent.putExtra("isLive", it.toString()) }
            args.getString("rawIsLive")?.let { intent.putExtra("rawIsLive", it) }
            // Pass series-specific args for VOD/episode playback
            if (streamIcon != null) intent.putExtra("streamIcon", streamIcon)
            if (seriesId != null) intent.putExtra("seriesId", seriesId)
            if (extension != null) intent.putExtra("extension", extension)
            if (startPositionMs != null) {
                intent.putExtra("startPosition", startPositionMs)
            }
            // Pass metadata
            args.getString("releaseYear")?.let { intent.putExtra("releaseYear", it) }
            args.getString("contentDuration")?.let { intent.putExtra("contentDuration", it) }
            args.getString("rating")?.let { intent.putExtra("rating", it) }
            // Pass season/episode + tmdbId
            if (seasonNumber != null) intent.putExtra("seasonNumber", seasonNumber)
            if (episodeNumber != null) intent.putExtra("episodeNumber", episodeNumber)
            if (tmdbId != null) intent.putExtra("tmdbId", tmdbId)
            // Pass the breadcrumb (returnRoute) through intent extras.
            if (returnRoute != null) intent.putExtra("returnRoute", returnRoute)
            launcher.launch(intent)
        }
    }
}
