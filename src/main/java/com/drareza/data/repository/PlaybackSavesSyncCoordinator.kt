/*
 * Keeps a profile's stored playback progress, favourites, watched channels and reminders in step
 * with the server by comparing a small remote counter file against a locally saved copy. syncNow
 * is what the polling loop, the post-playback check and ensureInitialHydration all call: it
 * fetches the remote counters and, when they differ, pulls only the changed sections through
 * SavesV2Repository into LocalStore. It then saves the remote counters, so the next check finds
 * nothing new. When no local copy exists, a nav_ reason starts a one-at-a-time hydration of all
 * seven sections, with progress published through hydrationGate. Playback is checked before any
 * work and after each section, and active playback stops the sync.
 */
package com.drareza.data.repository

import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import com.drareza.data.profile.ProfileManager
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.PlaybackSessionGuard
import com.drareza.network.RequestPriority
import com.squareup.moshi.Types
import dagger.Lazy
import favorites.ChannelWatchHistory as ChannelWatchHistoryManager
import favorites.FavoritesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import app.playback.ContentType
import app.playback.LiveFastServerRow as LocalLiveFastRow
import app.playback.LocalProfileCacheRow as LocalProfileCache
import app.playback.LocalStore

class PlaybackSavesSyncCoordinator(
    private val cronetApiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager,
    private val profileManager: Lazy<ProfileManager>,
    private val activityTracker: ActivityTracker,
    private val savesV2Repository: SavesV2Repository,
    private val localDataStore: LocalStore,
    private val watchProgressRepository: Lazy<WatchProgressRepository>,
    private val favoritesManager: Lazy<FavoritesManager>,
    private val channelWatchHistoryManager: Lazy<ChannelWatchHistoryManager>,
) {
    /**
     * Held for the whole gated hydration. It is taken with tryLock, so a second caller gives up at
     * once instead of waiting.
     */
    private val hydrationMutex = Mutex()
    /**
     * Idle except while runGatedInitialHydration runs. That method publishes the synced and total
     * counts and the current section label here, and its finally block always resets the value to
     * Idle.
     */
    private val _hydrationGate = MutableStateFlow(ProfileHydrationGateState.Idle)
    val hydrationGate: StateFlow<ProfileHydrationGateState> = _hydrationGate.asStateFlow()

    /**
     * Lists the section codes whose remote counter differs from the local one, so only those
     * sections are pulled. With no local copy every section counts as changed. For example, if
     * only the favourite movies counter moved, the result is ["d"].
     */
    private fun changedSections(local: LocalProfileCache?, remote: LocalProfileCache): List<String> {
        if (local == null) {
            return listOf("a", "b", "c", "d", "e", "f", "g")
        }
        return buildList {
            if (local.watchedContinueWatchingMovies != remote.watchedContinueWatchingMovies) add("a")
            if (local.watchedContinueWatchingSeries != remote.watchedContinueWatchingSeries) add("b")
            if (local.watchedLiveFast != remote.watchedLiveFast) add("c")
            if (local.favouritesMovies != remote.favouritesMovies) add("d")
            if (local.favouritesSeries != remote.favouritesSeries) add("e")
            if (local.favouritesLiveFast != remote.favouritesLiveFast) add("f")
            if (local.liveEventReminders != remote.liveEventReminders) add("g")
        }
    }

    /**
     * Fetches the remote counter file as a JSON array of numbers and maps its first eight values,
     * in order, into a LocalProfileCache for this profile. Any failure returns null, which syncNow
     * treats as "skip this check". That covers a non-success status, an unparseable body, a short
     * array or a network exception.
     */
    private suspend fun fetchRemoteCache(accountNumber: String, profile: String): LocalProfileCache? = try {
        // trimEnd('/') keeps a trailing slash on the base from producing a double slash before the
        // account segment.
        val url = PROFILE_CACHE_BASE.trimEnd('/') + "/" + accountNumber + "/" + profile + "/cache.json"
        val requestStartedAt = SystemClock.elapsedRealtime()
        val response = cronetApiClient.get(url, emptyMap(), RequestPriority.CATALOG, false)
        val networkMs = SystemClock.elapsedRealtime() - requestStartedAt
        if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        // The array is parsed as boxed Long values, and each value is read back through Number so
        // the cast does not depend on the boxed type the adapter produced.
        val type = Types.newParameterizedType(List::class.java, Long::class.javaObjectType)
        val parseStartedAt = SystemClock.elapsedRealtime()
        val parsed = cronetApiClient.moshi.adapter<List<Long>>(type).fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        StartupTracer.logJson(
            cronetApiClient.jsonFilenameForLog(url),
            cronetApiClient.jsonSourceForLog(url),
            networkMs,
            SystemClock.elapsedRealtime() - parseStartedAt,
            response.body.toByteArray(Charsets.UTF_8).size,
            true,
        )
        // Eight values are required: the eight constructor fields after the profile id. A shorter
        // array is logged and treated as no remote data, not as an error.
        if (parsed.size < 8) {
            Log.w(TAG, "cache.json too short size=${parsed.size}")
            null
        } else {
            fun at(i: Int) = (parsed[i] as Number).toLong()
            LocalProfileCache(
                profile,
                at(0),
                at(1),
                at(2),
                at(3),
                at(4),
                at(5),
                at(6),
                at(7),
            )
        }
    } catch (e: Exception) {
        Log.w(TAG, "cache fetch failed", e)
        null
    }

    /**
     * Pulls one section from the server and writes it locally. onItemSynced fires once per item
     * written, which drives the hydration progress counter. An unknown section code matches no
     * branch and does nothing.
     */
    private suspend fun pullSection(
        profile: String,
        section: String,
        onItemSynced: (() -> Unit)? = null,
    ) {
        when (section) {
        "a" -> {
            savesV2Repository.getProgressMovies(profile, true).forEach { item ->
                val id = item.stableId()
                val local = withContext(Dispatchers.IO) {
                    localDataStore.getContinueWatchingItem(profile, ContentType.VOD_MOVIE, id)
                }
                // Local and remote values are merged with maxOf, so a sync never moves progress
                // backwards. Example: local 600000 ms against remote 540000 ms keeps 600000; a
                // local duration of 0 against a remote 5400000 takes 5400000.
                val pos = maxOf(local?.posMs ?: 0L, item.positionMs ?: 0L)
                val dur = maxOf(local?.durMs ?: 0L, item.durationMs ?: 0L)
                // Watched is recomputed from the merged values, not copied from the server. In the
                // example above, 600000 / 5400000 is about 0.11, which stays below the watched
                // ratio.
                val watched = isVodFullyWatched(pos, dur)
                val lastAt = savesV2Repository.parseLastWatchedAt(item.lastWatchedAt)
                val title = item.displayName()
                withContext(Dispatchers.IO) {
                    localDataStore.writeProgress(
                        profileId = profile,
                        contentType = ContentType.VOD_MOVIE,
                        contentId = id,
                        contentName = title,
                        posMs = pos,
                        durMs = dur,
                        watched = watched,
                        nowMs = lastAt,
                    )
                }
                onItemSynced?.invoke()
            }
        }
        "b" -> {
            savesV2Repository.getProgressSeries(profile, true).forEach { item ->
                val id = item.stableId()
                val local = withContext(Dispatchers.IO) {
                    localDataStore.getContinueWatchingItem(profile, ContentType.VOD_EPISODE, id)
                }
                val pos = maxOf(local?.posMs ?: 0L, item.positionMs ?: 0L)
                val dur = maxOf(local?.durMs ?: 0L, item.durationMs ?: 0L)
                val watched = isVodFullyWatched(pos, dur)
                val lastAt = savesV2Repository.parseLastWatchedAt(item.lastWatchedAt)
                val title = item.displayName()
                withContext(Dispatchers.IO) {
                    localDataStore.writeProgress(
                        profileId = profile,
                        contentType = ContentType.VOD_EPISODE,
                        contentId = id,
                        contentName = title,
                        posMs = pos,
                        durMs = dur,
                        watched = watched,
                        nowMs = lastAt,
                    )
                }
                onItemSynced?.invoke()
            }
        }
        "c" -> {
            // Linear and fast channels arrive from two endpoints but are stored as one list. Any
            // contentType other than "linear" is stored as FAST_TV.
            val merged = savesV2Repository.getWatchedLinear(profile, true) +
                savesV2Repository.getWatchedFast(profile, true)
            val rows = merged.map { item ->
                val type = if (item.contentType == "linear") ContentType.LINEAR else ContentType.FAST_TV
                val cid = item.stableId()
                val playedAt = savesV2Repository.parseLastWatchedAt(item.lastWatchedAt)
                LocalLiveFastRow(
                    contentType = type,
                    contentId = cid,
                    lastAtMs = playedAt,
                    addedAtMs = playedAt,
                    displayName = item.displayName(),
                )
            }
            // The whole list is replaced in one call, so channels removed on the server also
            // disappear locally. The per-item callback fires only after the write, once per row.
            withContext(Dispatchers.IO) { localDataStore.replaceWatchedLiveFast(profile, rows) }
            repeat(rows.size) { onItemSynced?.invoke() }
            // Reloads the in-memory channel history so it reflects the rows just replaced.
            channelWatchHistoryManager.get().startLoad()
        }
        "d" -> {
            savesV2Repository.getSavedMovies(profile, true).forEach { item ->
                val cid = item.stableId()
                // The item's updatedAt is stored as the time the favourite was added.
                localDataStore.writeFavourite(
                    profileId = profile,
                    contentType = ContentType.VOD_MOVIE,
                    contentId = cid,
                    addedAtEpochMs = savesV2Repository.parseLastWatchedAt(item.updatedAt),
                )
                onItemSynced?.invoke()
            }
            // Refreshes the favourites manager after every movie has been written.
            favoritesManager.get().syncFavorites()
        }
        "e" -> {
            savesV2Repository.getSavedSeries(profile, true).forEach { item ->
                val cid = item.stableId()
                localDataStore.writeFavourite(
                    profileId = profile,
                    contentType = ContentType.VOD_TV,
                    contentId = cid,
                    addedAtEpochMs = savesV2Repository.parseLastWatchedAt(item.updatedAt),
                )
                onItemSynced?.invoke()
            }
            favoritesManager.get().syncFavorites()
        }
        "f" -> {
            // As in section "c", linear and fast entries are merged and any non-"linear" type
            // becomes FAST_TV.
            val merged = savesV2Repository.getSavedLinear(profile, true) +
                savesV2Repository.getSavedFast(profile, true)
            val rows = merged.map { item ->
                val type = if (item.contentType == "linear") ContentType.LINEAR else ContentType.FAST_TV
                val cid = item.stableId()
                // Drops titles that carry no information: blank text, the literal "Content", or
                // the id itself ignoring case. For example, "abc123" with id "ABC123" is stored
                // with a null name.
                val title = item.displayName().takeIf { it.isNotBlank() && it != "Content" && !it.equals(cid, ignoreCase = true) }
                LocalLiveFastRow(
                    contentType = type,
                    contentId = cid,
                    lastAtMs = savesV2Repository.parseLastWatchedAt(item.updatedAt),
                    addedAtMs = savesV2Repository.parseLastWatchedAt(item.updatedAt),
                    displayName = title,
                )
            }
            // Replaces all saved channels for the profile in one write, so entries removed on the
            // server are removed locally.
            withContext(Dispatchers.IO) { localDataStore.replaceFavouriteLiveFast(profile, rows) }
            repeat(rows.size) { onItemSynced?.invoke() }
            favoritesManager.get().syncFavorites()
        }
        "g" -> {
            // Reminders are fetched first, then cleared so that ones removed remotely disappear.
            // If the fetch fails, the existing local reminders are kept.
            val reminders = savesV2Repository.getLiveEventReminders(profile, true)
            withContext(Dispatchers.IO) { localDataStore.deleteLiveEventRemindersForProfile(profile) }
            reminders.forEach { item ->
                val id = item.eventId ?: item.stableId()
                val channelId = item.channelId ?: item.stableId()
                val ct = if (item.contentType == "linear") ContentType.LINEAR else ContentType.FAST_TV
                val title = item.eventTitle ?: item.displayName()
                val startsAt = savesV2Repository.parseLastWatchedAt(item.startsAt)
                val endsAt = item.endsAt?.let { savesV2Repository.parseLastWatchedAt(it) }
                val remindAt = item.remindAt?.let { savesV2Repository.parseLastWatchedAt(it) }
                withContext(Dispatchers.IO) {
                    localDataStore.insertLiveEventReminder(
                        profileId = profile,
                        eventId = id,
                        contentType = ct,
                        channelId = channelId,
                        eventTitle = title,
                        startsAt = startsAt,
                        endsAt = endsAt,
                        remindAt = remindAt,
                    )
                }
                onItemSynced?.invoke()
            }
        }
        }
    }

    /**
     * Runs one section with its own timeout and logs any failure instead of throwing, so the
     * remaining sections still run. ensureActive rethrows when the calling coroutine itself was
     * cancelled, including by the outer hydration budget, so that cancellation is not swallowed
     * here.
     */
    private suspend fun pullSectionSafe(
        profile: String,
        section: String,
        onItemSynced: (() -> Unit)? = null,
    ) {
        try {
            withTimeout(SECTION_PULL_TIMEOUT_MS) {
                pullSection(profile, section, onItemSynced)
            }
        } catch (e: TimeoutCancellationException) {
            currentCoroutineContext().ensureActive()
            Log.e(TAG, "section pull timed out section=$section profile=$profile", e)
        } catch (e: Exception) {
            currentCoroutineContext().ensureActive()
            Log.e(TAG, "section pull failed section=$section profile=$profile", e)
        }
    }

    /**
     * Every gate update sets isActive to true; only the finally block in runGatedInitialHydration
     * returns the gate to Idle.
     */
    private fun updateHydrationGate(synced: Int, total: Int, label: String?) {
        _hydrationGate.value = ProfileHydrationGateState(true, synced, total, label)
    }

    /**
     * Pulls all seven sections for a profile that has no local counter copy. It returns false
     * without doing anything when another hydration already holds the mutex. A return of false
     * after starting means the overall budget ran out.
     */
    private suspend fun runGatedInitialHydration(
        accountNumber: String,
        profile: String,
        remote: LocalProfileCache,
        reason: String,
    ): Boolean {
        if (!hydrationMutex.tryLock()) return false
        var cacheWritten = false
        var hydrationSucceeded = true
        try {
            Log.i(TAG, "initial hydration profile=$profile remote_updated=${remote.updatedEpoch} reason=$reason")
            updateHydrationGate(0, 0, "Preparing…")
            try {
                withTimeout(INITIAL_HYDRATION_BUDGET_MS) {
                    // A missing sync summary only removes the progress counter: total becomes 0
                    // and the default section labels are used.
                    val summary = try {
                        savesV2Repository.getSyncSummary(profile)
                    } catch (e: Exception) {
                        Log.w(TAG, "sync summary unavailable, continuing without counter", e)
                        null
                    }
                    val total = summary?.totalItems ?: 0
                    val sections = summary?.sections ?: emptyMap()
                    var synced = 0
                    updateHydrationGate(synced, total, "Preparing…")
                    var needsProgressRefresh = false
                    for (section in listOf("a", "b", "c", "d", "e", "f", "g")) {
                        val label = sections[section]?.label ?: defaultSectionLabel(section)
                        updateHydrationGate(synced, total, label)
                        pullSectionSafe(profile, section) {
                            // The gate is refreshed every PROGRESS_REPORT_INTERVAL items or when
                            // the total is reached. With a total of 12, updates come at 5, 10 and
                            // 12. The shown total is raised to synced if the server undercounted.
                            synced++
                            if (synced % PROGRESS_REPORT_INTERVAL == 0 || synced == total) {
                                updateHydrationGate(synced, maxOf(total, synced), label)
                            }
                        }
                        if (section == "a" || section == "b") needsProgressRefresh = true
                        // Stops before the next section once playback starts. This leaves
                        // cacheWritten false, so the finally block still records the remote
                        // counters.
                        if (activityTracker.isPlaybackActive()) {
                            Log.i(TAG, "aborted initial hydration after section=$section because playback started")
                            return@withTimeout
                        }
                    }
                    // Only sections "a" and "b" write progress rows, so only they need the
                    // in-memory progress reloaded.
                    if (needsProgressRefresh) {
                        watchProgressRepository.get().loadProgressFromLocal()
                    }
                    localDataStore.saveProfileCache(remote.copy(profileId = profile))
                    cacheWritten = true
                    val done = maxOf(total, synced)
                    updateHydrationGate(done, done, null)
                    Log.i(TAG, "initial hydration complete profile=$profile items=$synced reason=$reason")
                }
            } catch (e: TimeoutCancellationException) {
                hydrationSucceeded = false
                Log.e(TAG, "initial hydration budget exceeded profile=$profile reason=$reason", e)
            }
            return hydrationSucceeded
        } finally {
            // A partial or timed-out hydration still records the remote cache so it is not retried at once.
            if (!cacheWritten) {
                try {
                    localDataStore.saveProfileCache(remote.copy(profileId = profile))
                    Log.w(TAG, "initial hydration wrote cache after partial/timeout profile=$profile reason=$reason")
                } catch (e: Exception) {
                    Log.e(TAG, "failed to write profile cache after partial hydration", e)
                }
            }
            // Reset and unlock happen in finally so that a timeout or exception can never leave
            // the gate active or the mutex held.
            _hydrationGate.value = ProfileHydrationGateState.Idle
            hydrationMutex.unlock()
        }
    }

    /**
     * Returns false immediately while a gated hydration is showing, instead of starting a second
     * check.
     */
    suspend fun ensureInitialHydration(reason: String): Boolean = withContext(Dispatchers.IO) {
        if (_hydrationGate.value.isActive) return@withContext false
        syncNow(reason)
    }

    /**
     * Runs one check after INITIAL_SYNC_DELAY_MS, then one every IDLE_POLL_MS until the scope is
     * cancelled. These reasons are not nav_, so they never hydrate and may be deferred.
     */
    fun startIdlePolling(scope: CoroutineScope) {
        scope.launch {
            delay(INITIAL_SYNC_DELAY_MS)
            syncNow("cache_check_start")
            while (true) {
                delay(IDLE_POLL_MS)
                syncNow("cache_check_idle")
            }
        }
    }

    /** Runs a cache check shortly after playback ends. */
    fun syncAfterPlayback(scope: CoroutineScope) {
        // Waits two seconds so the check starts only after the player has fully closed; otherwise
        // isPlaybackActive could still report true.
        scope.launch {
            Log.i(TAG, "cache_check_playback_end deferred until exit settles")
            delay(2000L)
            syncNow("cache_check_playback_end")
        }
    }

    /**
     * Returns true when local data already matches the remote counters or has just been brought in
     * line. It returns false when the check was skipped, aborted, or had nothing to compare.
     */
    suspend fun syncNow(reason: String): Boolean = withContext(Dispatchers.IO) {
        // Clears a stale playback flag first, so the check below is not blocked by a player that
        // is no longer running.
        PlaybackSessionGuard.clearStuckIfPlayerInactive(activityTracker)
        if (activityTracker.isPlaybackActive()) return@withContext false
        // Non-nav reasons yield to ActivityTracker's deferral rule; nav_ reasons always proceed.
        if (!isGatedHydrationReason(reason) && activityTracker.shouldDeferBackgroundSync()) {
            activityTracker.currentScreenName
            return@withContext false
        }
        val profile = profileManager.get().getCurrentProfileAccountNumber() ?: return@withContext false
        // The account number is normalised for the URL path: "ab-12-cd" becomes "AB12CD". A
        // missing or blank value stops the check.
        val accountNumber = (credentialsManager.getAccountNumber() ?: "").uppercase().replace("-", "")
        if (accountNumber.isBlank()) return@withContext false

        val remote = fetchRemoteCache(accountNumber, profile) ?: return@withContext false
        val local = withContext(Dispatchers.IO) { localDataStore.getProfileCache(profile) }
        // A matching updatedEpoch is taken as "nothing changed", and no per-section comparison is
        // done.
        if (local != null && local.updatedEpoch == remote.updatedEpoch) {
            Log.i(TAG, "cache check complete check=$reason profile=$profile changed=false updated=${remote.updatedEpoch}")
            return@withContext true
        }
        // A profile with no local copy is left alone except for a nav_ reason, which runs the full
        // gated hydration.
        if (local == null) {
            if (!isGatedHydrationReason(reason)) return@withContext false
            return@withContext runGatedInitialHydration(accountNumber, profile, remote, reason)
        }

        val changed = changedSections(local, remote)
        var needsProgressRefresh = false
        for (section in changed) {
            pullSectionSafe(profile, section)
            if (section == "a" || section == "b") needsProgressRefresh = true
            // Aborting here returns before saveProfileCache, so the counters stay stale and the
            // next check pulls the changed sections again.
            if (activityTracker.isPlaybackActive()) {
                Log.i(TAG, "aborted sync after section=$section because playback started")
                return@withContext false
            }
        }
        if (needsProgressRefresh) {
            watchProgressRepository.get().loadProgressFromLocal()
        }
        // Saved even when a section failed or timed out, because pullSectionSafe only logs those
        // failures.
        localDataStore.saveProfileCache(remote.copy(profileId = profile))
        Log.i(
            TAG,
            "cache sync complete reason=cache_bust check=$reason profile=$profile sections=$changed",
        )
        true
    }

    companion object {
        private const val TAG = "PlaybackSavesSync"
        private const val PROFILE_CACHE_BASE = "https://profile-cache.example/v10/ffabiu/fadnfadio"
        private const val IDLE_POLL_MS = 30_000L
        private const val INITIAL_SYNC_DELAY_MS = 8_000L
        /**
         * The overall hydration budget is larger than one section's timeout, so a single slow
         * section cannot use up the whole hydration on its own.
         */
        private const val INITIAL_HYDRATION_BUDGET_MS = 120_000L
        private const val SECTION_PULL_TIMEOUT_MS = 45_000L
        private const val PROGRESS_REPORT_INTERVAL = 5

        /**
         * A VOD item counts as watched at 93% of its duration. For example, 93 minutes into 100
         * gives 0.93 and is watched.
         */
        private const val VOD_WATCHED_RATIO = 0.93f

        private fun defaultSectionLabel(section: String): String = when (section) {
            "a" -> "Movie progress"
            "b" -> "Episode progress"
            "c" -> "Live channels watched"
            "d" -> "Saved movies"
            "e" -> "Saved series"
            "f" -> "Saved channels"
            "g" -> "Reminders"
            else -> "Profile data"
        }

        /**
         * A duration of zero or less is never watched, which also keeps the division from running
         * with a zero divisor.
         */
        private fun isVodFullyWatched(posMs: Long, durMs: Long) =
            durMs > 0L && (posMs.toFloat() / durMs) >= VOD_WATCHED_RATIO

        /** Reasons starting with "nav_" may run the gated initial hydration and are never deferred. */
        private fun isGatedHydrationReason(reason: String): Boolean =
            reason.startsWith("nav_")
    }
}
