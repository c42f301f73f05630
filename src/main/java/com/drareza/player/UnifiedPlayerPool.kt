/*
 * Routes a stream URL to a Media3 player built by Media3PlayerFactory, once initialize has stored
 * the application context and setCronetManager has supplied the network manager. Every acquire
 * call throws until initialize has run, and building a player throws until a CronetManager is set.
 * acquirePlayer keeps a weak reference to the last non-preview player so that
 * scheduleLiveResumeWatchdog can prepare it again on the main thread after a back-off. The release
 * methods clear that reference when they release that same player. No players are kept for reuse:
 * each acquire calls the factory afresh.
 */
package com.drareza.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import com.drareza.network.CronetManager

/**
 * Builds a Media3 player per stream, chosen by [MintPathCode].
 */
object UnifiedPlayerPool {
    private const val TAG = "UnifiedPlayerPool"
    /**
     * Stays null until setCronetManager runs, and cronet() throws IllegalStateException while it
     * is null.
     */
    private var cronetManager: CronetManager? = null

    private fun cronet(): CronetManager =
        cronetManager ?: throw IllegalStateException("CronetManager not set on UnifiedPlayerPool; cannot build ExoPlayer")

    private lateinit var appContext: Context
    var isInitialized = false
        private set

    fun initialize(context: Context) {
        // Repeat calls are ignored, so the first context wins until shutdown resets the flag.
        if (isInitialized) return
        appContext = context.applicationContext
        isInitialized = true
        Log.i(TAG, "UnifiedPlayerPool initialized (live=/10/ TS or livehls HLS; VOD=/2–5)")
    }

    /** True when [MintPathCode.isM3u8Url] accepts the URL. */
    fun isLiveHlsPlaylist(url: String?): Boolean =
        MintPathCode.isM3u8Url(url)

    fun isMpvPath(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val s = url.substringBefore('?').substringBefore('#')
        return s.contains("/10/")
    }

    /** Alias of [isMpvPath]: true for /10/ progressive-TS URLs. */
    fun isProgressiveTsPath(url: String?): Boolean = isMpvPath(url)

    fun acquirePlayer(
        url: String,
        streamType: String? = null,
        extension: String? = null,
        preview: Boolean = false,
        tsProgressive: Boolean = false,
        pathCode: MintPathCode? = null,
    ): IPlayer {
        if (!isInitialized) throw IllegalStateException("UnifiedPlayerPool not initialized!")
        // Branch order matters: a /10/ path wins over the .m3u8 test. In the first two branches
        // the tsProgressive argument is not used, and preview players are never stored in
        // lastAcquired.
        return when {
            isProgressiveTsPath(url) -> {
                Log.i(TAG, "=== ACQUIRING MEDIA3_TS (/10/) === ${url.take(96)}")
                Media3PlayerFactory.create(appContext, cronet(), MintPathCode.MPV_TS, tsProgressive = true)
            }
            // An "m3u8" extension, in any case, also forces HLS whatever pathCode or streamType
            // say. Here pathCode only appears in the log.
            MintPathCode.isM3u8Url(url) || extension?.equals("m3u8", ignoreCase = true) == true -> {
                val code = MintPathCode.FAST_247
                Log.i(
                    TAG,
                    "=== ACQUIRING MEDIA3 HLS (.m3u8 overrides) === preview=$preview streamType=$streamType pathCode=$pathCode ${url.take(96)}",
                )
                Media3PlayerFactory.create(appContext, cronet(), code, tsProgressive = false)
            }
            else -> {
                // An explicit pathCode takes precedence over resolving one from url and
                // streamType.
                val requested = pathCode
                    ?: MintPathCode.resolve(url, streamType)
                // FAST_247 is kept as it is, and every other code goes through liveAsTs.
                val code = if (requested == MintPathCode.FAST_247) {
                    MintPathCode.FAST_247
                } else {
                    MintPathCode.liveAsTs(requested)
                }
                Log.i(
                    TAG,
                    "=== ACQUIRING PLAYER === path=/${code.digit}/ player=${code.playerName} preview=$preview tsProgressive=$tsProgressive streamType=$streamType",
                )
                Media3PlayerFactory.create(appContext, cronet(), code, tsProgressive)
            }
        }.also { if (!preview) lastAcquired = WeakReference(it) }
    }

    fun acquireLivePlayer(extension: String = "m3u8"): IPlayer {
        if (!isInitialized) throw IllegalStateException("UnifiedPlayerPool not initialized!")
        val code = MintPathCode.FAST_247
        // Any other extension, including an empty one, gets the progressive /10/ TS player.
        return if (extension.equals("m3u8", ignoreCase = true)) {
            Log.i(TAG, "=== ACQUIRING MEDIA3 HLS (ext=m3u8) ===")
            Media3PlayerFactory.create(appContext, cronet(), code, tsProgressive = false)
        } else {
            Log.i(TAG, "=== ACQUIRING MEDIA3_TS (/10/) ===")
            Media3PlayerFactory.create(appContext, cronet(), MintPathCode.MPV_TS, tsProgressive = true)
        }
    }

    fun acquireVodPlayer(): IPlayer {
        if (!isInitialized) throw IllegalStateException("UnifiedPlayerPool not initialized!")
        Log.i(TAG, "=== ACQUIRING VOD PLAYER (/2/) ===")
        val code = MintPathCode.MOVIE
        // No tsProgressive argument is passed, so the factory's default applies.
        return Media3PlayerFactory.create(appContext, cronet(), code)
    }

    fun acquireVodHlsPlayer(): IPlayer {
        if (!isInitialized) throw IllegalStateException("UnifiedPlayerPool not initialized!")
        Log.i(TAG, "=== ACQUIRING VOD HLS PLAYER (retired → /10/ ProgressiveTs) ===")
        val code = MintPathCode.MPV_TS
        return Media3PlayerFactory.create(appContext, cronet(), code, tsProgressive = true)
    }

    fun setCronetManager(manager: CronetManager) { cronetManager = manager }

    /** The full-screen player built last (weak: its activity releases it), the one the resume watchdog reconnects. */
    private var lastAcquired: WeakReference<IPlayer>? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var pendingLiveResume: Runnable? = null

    /**
     * Live watchdog on the same mint: after a back-off of [attempt] seconds (1 to 5) the last built
     * player prepares [playUrl] again. A newer call replaces a pending one; a released player is skipped.
     * Called on the main thread.
     */
    fun scheduleLiveResumeWatchdog(playUrl: String, attempt: Int) {
        // The pending task is cancelled before the target check, so a stale resume is dropped even
        // when no player is held.
        pendingLiveResume?.let { mainHandler.removeCallbacks(it) }
        val target = lastAcquired?.get() ?: return
        // attempt is clamped, so 0 or a negative value waits 1000 ms and 7 waits 5000 ms.
        val delayMs = attempt.coerceIn(1, 5) * 1000L
        Log.i(TAG, "live resume watchdog attempt=$attempt in ${delayMs}ms ${playUrl.take(96)}")
        val task = Runnable {
            pendingLiveResume = null
            // This is an identity check: if another player was acquired or this one was released
            // during the delay, nothing is prepared.
            if (lastAcquired?.get() !== target) return@Runnable
            try {
                target.prepare(playUrl, playWhenReady = true)
            } catch (e: Exception) {
                Log.w(TAG, "live resume watchdog prepare failed", e)
            }
        }
        pendingLiveResume = task
        mainHandler.postDelayed(task, delayMs)
    }

    fun releasePlayer(player: IPlayer) {
        // lastAcquired is cleared before release so a pending watchdog skips this player. Errors
        // from stopImmediately are swallowed so that release still runs.
        if (lastAcquired?.get() === player) lastAcquired = null
        try {
            player.stopImmediately()
        } catch (e: Exception) {}
        player.release()
    }

    /**
     * Runs the same steps as releasePlayer, on the calling thread.
     */
    fun releasePlayerAsync(player: IPlayer) {
        if (lastAcquired?.get() === player) lastAcquired = null
        try {
            player.stopImmediately()
        } catch (e: Exception) {}
        player.release()
    }

    /**
     * Only logs; nothing is held here to clear.
     */
    fun clearPool() {
        Log.i(TAG, "UnifiedPlayerPool cleared")
    }

    fun shutdown() {
        // Only resets the flag: lastAcquired and any pending watchdog task stay as they are, and
        // acquire calls throw until initialize runs again with a new context.
        isInitialized = false
        Log.i(TAG, "UnifiedPlayerPool shutdown")
    }
}
