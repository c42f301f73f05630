/*
 * Assembles a Media3 ExoPlayer for each playback path and wraps it in the matching IPlayer engine.
 * `create` normalizes the path code, decides whether it is live HLS, progressive TS or VOD, and
 * picks a buffer Profile through `profileFor`. It then branches three ways: live HLS goes to
 * `createLiveHls` with its own Cronet, track-selector and load-control tuning; progressive TS
 * builds a stock ExoPlayer over a tracked Cronet upstream; everything else shares one builder that
 * uses the VOD byte budget. The only state held across calls is the once-per-process FFmpeg log
 * flag. The two `resolved…BufferProfile` functions report the same profile numbers for callers
 * without building a player.
 */
package com.drareza.player

import app.catalog.DeviceUtil

import android.content.Context
import android.os.Build
import android.util.Log

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.decoder.ffmpeg.FfmpegLibrary
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

import com.drareza.network.CronetManager
import com.drareza.player.engines.Fast247Player
import com.drareza.player.engines.MoviePlayer
import com.drareza.player.engines.ProgressiveTsPlayer
import com.drareza.player.engines.ReplayPlayer
import com.drareza.player.engines.SeriesPlayer
import com.drareza.player.engines.XxxPlayer
import com.drareza.player.liveness.LiveLoadPolicies
import com.drareza.player.liveness.TrackingDataSourceFactory

/**
 * Holds no player state; every `create` call builds a fresh ExoPlayer, track selector and load
 * control.
 */
object Media3PlayerFactory {
    private const val TAG = "Media3PlayerFactory"

    /**
     * Not synchronized; it is read and written only by `logFfmpegAvailabilityOnce`.
     */
    private var ffmpegAvailabilityLogged = false

    /**
     * Logs whether [FfmpegLibrary.isAvailable] resolves, once per process.
     */
    @OptIn(UnstableApi::class)
    private fun logFfmpegAvailabilityOnce() {
        if (ffmpegAvailabilityLogged) return
        // The flag is set before probing, so a probe that throws is logged once and never retried.
        ffmpegAvailabilityLogged = true
        val available =
            try {
                // Catching Throwable, not just Exception, also covers linkage errors such as a
                // missing class or native library, which then count as unavailable.
                FfmpegLibrary.isAvailable()
            } catch (e: Throwable) {
                Log.e(TAG, "FfmpegLibrary.isAvailable() failed (Media3 version mismatch?)", e)
                false
            }
        Log.i(
            TAG,
            "FfmpegLibrary.isAvailable()=$available jellyfinDecoder=1.9.0+1 appMedia3=1.11.0 extensionMode=ON (EXTENSION_RENDERER_MODE_" +
                "ON=1; mp2 software fallback)",
        )
    }

    /**
     * Snapshot of the live HLS buffer numbers for callers; `targetOffsetMs` is filled with a
     * constant by `resolvedLiveBufferProfile`, not read from the player.
     */
    data class ResolvedLiveBufferProfile(
        val profileName: String,
        val minBufferMs: Int,
        val maxBufferMs: Int,
        val bufferForPlaybackMs: Int,
        val bufferForPlaybackAfterRebufferMs: Int,
        val targetOffsetMs: Long,
    )

    /**
     * Snapshot of the VOD buffer numbers plus the byte budget that `resolvedVodBufferProfile`
     * derives.
     */
    data class ResolvedVodBufferProfile(
        val profileName: String,
        val minBufferMs: Int,
        val maxBufferMs: Int,
        val targetBufferBytes: Int,
    )

    /** Buffer durations (min/max/play/rebuf in ms) with a profile name. */
    private data class Profile(
        val minBufferMs: Int,
        val maxBufferMs: Int,
        val bufferForPlaybackMs: Int,
        val bufferForPlaybackAfterRebufferMs: Int,
        val name: String,
    )

    /**
     * Builds a SOURCE-AWARE [LoadControl]:
     *  • TS / live  -> time-prioritized buffering
     *  • other VOD  -> size thresholds apply
     *
     * Byte budget ranges from 8 MiB to 64 MiB depending on TS and legacy slow mode.
     */
    private fun loadControlFor(
        ctx: Context,
        p: Profile,
        isLive: Boolean,
        tsProgressive: Boolean,
    ): LoadControl {
        /**
         * Read once so the byte budget and the profile chosen by `profileFor` rest on the same
         * legacy-slow check.
         */
        val legacySlow = DeviceUtil.isLegacySlowMode(ctx)
        /**
         * The branches are checked in order, so TS on a legacy device gets 8 MiB (8,388,608 bytes)
         * rather than 24 MiB, and plain VOD on a fast device gets 64 MiB.
         */
        val targetBufferBytes = when {
            tsProgressive && legacySlow -> 8 * 1024 * 1024
            tsProgressive -> 24 * 1024 * 1024
            legacySlow -> 20 * 1024 * 1024
            else -> 64 * 1024 * 1024
        }
        /**
         * When time is not prioritized (VOD), DefaultLoadControl stops loading once the byte
         * target is reached, even below `minBufferMs`. For example, VOD fills up to 64 MiB before
         * 110 s if the bitrate is high enough.
         */
        val builder =
            DefaultLoadControl
                .Builder()
                .setBufferDurationsMs(
                    p.minBufferMs,
                    p.maxBufferMs,
                    p.bufferForPlaybackMs,
                    p.bufferForPlaybackAfterRebufferMs,
                ).setTargetBufferBytes(targetBufferBytes)
                .setPrioritizeTimeOverSizeThresholds(tsProgressive || isLive)
                // No back buffer is kept.
                .setBackBuffer(0, false)
        /**
         * A new LoadControl is built each call and belongs to the single player it is passed to.
         */
        return builder.build()
    }

    /**
     * Live HLS (fast247) tuning:
     *  - Chunkless prepare
     *  - 30s min forward buffer
     *  - Live playback speed within ±3% around the target offset
     *  - Cronet + cold-playlist retry error policy
     */
    private fun createLiveHls(
        ctx: Context,
        cronet: CronetManager,
    ): IPlayer {
        // Uses tighter 5 s connect and 8 s read timeouts than the 65 s used by the other
        // upstreams, and a 1 MiB read buffer per request.
        val http =
            CronetDataSource.Factory(cronet.engine, cronet.directExecutor)
                .setDefaultRequestProperties(cronet.playbackHttpHeaders)
                .setReadBufferSize(1024 * 1024)
                .setConnectionTimeoutMs(5_000)
                .setReadTimeoutMs(8_000)

        // DefaultDataSource sends network URIs to the Cronet factory and handles local schemes
        // such as file, asset and content itself.
        val dataSourceFactory = DefaultDataSource.Factory(ctx, http)

        val prefs = ctx.getSharedPreferences("drareza_audio_prefs", Context.MODE_PRIVATE)
        // A null stored value falls back to "en", the same as an absent key.
        val rawLangs = prefs.getString("preferred_audio_language", "en") ?: "en"
        // The stored value is a comma list. For example, "de, fr" gives ["de", "fr"], while ",  ,"
        // trims to nothing and falls back to ["en"], so this path always sets at least one
        // preferred language.
        val preferredAudioLanguages =
            rawLangs
                .split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toTypedArray()
                .let { if (it.isEmpty()) arrayOf("en") else it }

        // Unlike `liveTrackSelectorFor`, this selector enables tunneling, caps video to the
        // physical display size and does not touch the text-track preference.
        val trackSelector = DefaultTrackSelector(ctx).apply {
            parameters = buildUponParameters()
                .setViewportSizeToPhysicalDisplaySize(ctx, true)
                .setAllowVideoMixedMimeTypeAdaptiveness(false)
                .setTunnelingEnabled(true)
                .setPreferredAudioLanguages(*preferredAudioLanguages)
                .build()
        }

        // Chunkless preparation lets the source prepare from playlist attributes without first
        // fetching media segments; playlist load errors go through
        // `LiveLoadPolicies.HLS_COLD_PLAYLIST`.
        val hlsFactory =
            HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .setLoadErrorHandlingPolicy(LiveLoadPolicies.HLS_COLD_PLAYLIST)
                .setPlaylistTrackerFactory(DefaultHlsPlaylistTracker.FACTORY)

        // These duration values match the LIVE_HLS entry in `profileFor` but are written out here
        // rather than read from it.
        val loadControl =
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(30_000, 60_000, 2_500, 8_000)
                // 200 MiB target buffer.
                .setTargetBufferBytes(200 * 1024 * 1024)
                .setPrioritizeTimeOverSizeThresholds(true)
                // No back buffer for live.
                .setBackBuffer(0, false)
                .build()

        // The fallback speeds apply only when the stream does not declare its own range. Each
        // rebuffer raises the target live offset by 5 s, so two rebuffers move it 10 s further
        // from the live edge.
        val liveSpeed =
            DefaultLivePlaybackSpeedControl.Builder()
                // ±3% playback speed range
                .setFallbackMinPlaybackSpeed(0.97f)
                .setFallbackMaxPlaybackSpeed(1.03f)
                .setTargetLiveOffsetIncrementOnRebufferMs(5_000L)
                .build()

        // The log text is fixed and is not derived from the objects built above.
        Log.i(
            TAG,
            "create LIVE_HLS cronet directExec=true readBuf=1MiB chunkless=true " +
                "loadControl=min30000/max60000/play2500/rebuf8000 targetOff=45000 " +
                "speed=[0.97,1.03] rebufInc=5000 tunnel=true cold_playlist_retry=20x1s",
        )

        // Setting noisy-audio handling to false means unplugging headphones does not pause
        // playback. WAKE_MODE_NETWORK holds wake and Wi-Fi locks while playing.
        val exo =
            ExoPlayer.Builder(ctx)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(hlsFactory)
                .setLoadControl(loadControl)
                .setLivePlaybackSpeedControl(liveSpeed)
                .setSeekBackIncrementMs(10_000)
                .setSeekForwardIncrementMs(30_000)
                .setHandleAudioBecomingNoisy(false)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .setRenderersFactory(FfmpegAudioRenderersFactory(ctx))
                .build()

        // The HLS factory is passed on as well as being set on the player, so the engine receives
        // the same instance.
        return Fast247Player(ctx, exo, trackSelector, cronet, hlsFactory)
    }

    /** Cronet upstream for network playback with the playback HTTP headers. */
    private fun cronetUpstream(cronet: CronetManager): DataSource.Factory =
        CronetDataSource.Factory(cronet.engine, cronet.executor)
            .setDefaultRequestProperties(cronet.playbackHttpHeaders)
            .setConnectionTimeoutMs(65_000)
            .setReadTimeoutMs(65_000)

    /**
     * Used only to build the progressive TS upstream, which the TS branch of `create` then wraps
     * in a TrackingDataSourceFactory.
     */
    private fun progressiveTsCronetUpstream(cronet: CronetManager): DataSource.Factory {
        return ProgressiveTsUrlRoutedDataSourceFactory(cronet)
    }

    /** VOD path on Cronet, metered by [VodTransferMeter]. */
    private fun vodHttpUpstream(cronet: CronetManager): DataSource.Factory =
        CronetDataSource.Factory(cronet.engine, cronet.executor)
            .setDefaultRequestProperties(cronet.playbackHttpHeaders)
            .setConnectionTimeoutMs(65_000)
            .setReadTimeoutMs(65_000)
            .setTransferListener(VodTransferMeter)

    /**
     * The order decides overlaps: tsProgressive wins over isLive, so TS live never gets LIVE_HLS.
     * isLive is checked before the legacy test, so live HLS keeps its profile on slow devices.
     * Only VOD is split by legacy mode.
     */
    private fun profileFor(
        ctx: Context,
        isLive: Boolean,
        tsProgressive: Boolean,
    ): Profile =
        when {
            // The min and max durations are equal for TS, so loading keeps topping the buffer up
            // to a fixed 22.5 s (legacy) or 30 s ahead.
            tsProgressive && DeviceUtil.isLegacySlowMode(ctx) ->
                Profile(22_500, 22_500, 500, 3_000, "TS_LEGACY_SLOW")
            tsProgressive ->
                Profile(30_000, 30_000, 500, 3_000, "TS")
            isLive ->
                Profile(30_000, 60_000, 2_500, 8_000, "LIVE_HLS")
            DeviceUtil.isLegacySlowMode(ctx) ->
                Profile(40_000, 45_000, 2_000, 4_000, "VOD_LEGACY_SLOW")
            else ->
                Profile(110_000, 120_000, 1_000, 2_000, "VOD")
        }

    /**
     * Shared by the live and TS branches of `create`. Text tracks stay disabled unless subtitles
     * are on by default, and tunneling is forced off.
     */
    private fun liveTrackSelectorFor(ctx: Context): DefaultTrackSelector {
        val subtitlesDefaultOn = SubtitlePrefs.isEnabledByDefault(ctx)
        val prefs =
            ctx.getSharedPreferences(
                "drareza_audio_prefs",
                Context.MODE_PRIVATE,
            )
        val rawLangs =
            prefs.getString(
                "preferred_audio_language",
                "en",
            ) ?: "en"
        // Unlike `createLiveHls`, there is no "en" fallback here. An all-blank value leaves the
        // selector's default language preference untouched.
        val preferredAudioLanguages =
            rawLangs
                .split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toTypedArray()
        // `apply` on the parameters builder lets the language call be skipped conditionally
        // without breaking the builder chain.
        return DefaultTrackSelector(ctx).apply {
            parameters =
                buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitlesDefaultOn)
                    .setTunnelingEnabled(false)
                    .apply {
                        if (preferredAudioLanguages.isNotEmpty()) {
                            setPreferredAudioLanguages(*preferredAudioLanguages)
                        }
                    }
                    .build()
        }
    }

    /** Same audio-language and subtitle policy as [liveTrackSelectorFor], without changing tunneling. */
    private fun vodTrackSelectorFor(ctx: Context): DefaultTrackSelector {
        val subtitlesDefaultOn = SubtitlePrefs.isEnabledByDefault(ctx)
        val prefs =
            ctx.getSharedPreferences(
                "drareza_audio_prefs",
                Context.MODE_PRIVATE,
            )
        val rawLangs =
            prefs.getString(
                "preferred_audio_language",
                "en",
            ) ?: "en"
        val preferredAudioLanguages =
            rawLangs
                .split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toTypedArray()
        // Since `setTunnelingEnabled` is never called here, tunneling stays at the value
        // DefaultTrackSelector starts with.
        return DefaultTrackSelector(ctx).apply {
            parameters =
                buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitlesDefaultOn)
                    .apply {
                        if (preferredAudioLanguages.isNotEmpty()) {
                            setPreferredAudioLanguages(*preferredAudioLanguages)
                        }
                    }
                    .build()
        }
    }

    @OptIn(UnstableApi::class)
    fun create(
        context: Context,
        cronet: CronetManager,
        pathCode: MintPathCode,
        tsProgressive: Boolean = false,
    ): IPlayer {
        // Only FAST_247 without tsProgressive keeps its code as is; every other code, and FAST_247
        // with tsProgressive, is passed through `MintPathCode.liveAsTs`.
        val normalized =
            if (pathCode == MintPathCode.FAST_247 && !tsProgressive) {
                pathCode
            } else {
                MintPathCode.liveAsTs(pathCode)
            }
        // The application context is used for everything built below, so no player holds the
        // caller's context.
        val appCtx = context.applicationContext
        // Any path becomes TS live when tsProgressive is true, whatever the normalized code is.
        val isTsLive = normalized == MintPathCode.MPV_TS || tsProgressive
        // Trace: FAST_247 with tsProgressive=false keeps FAST_247, so isTsLive=false,
        // isLiveHls=true and isLive=true; the profile is LIVE_HLS and control returns at
        // `createLiveHls`.
        val isLiveHls = normalized == MintPathCode.FAST_247 && !isTsLive
        val isLive = normalized == MintPathCode.MPV_TS || isLiveHls

        // With isTsLive true, the profile is TS or TS_LEGACY_SLOW no matter what isLive is.
        val profile = profileFor(appCtx, isLive, isTsLive)

        // Legacy slow mode applies only up to API 25 and follows the stored toggle (default on).
        val sdk = Build.VERSION.SDK_INT
        val prefs = appCtx.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        // This value only feeds the log line below; the profile and byte budget come from
        // DeviceUtil.isLegacySlowMode.
        val applyLegacy = sdk <= 25 && prefs.getBoolean("legacy_slow_mode_enabled", true)
        Log.i(
            TAG,
            "create path=/${normalized.digit}/ player=${normalized.playerName} profile=${profile.name} " +
                "isLive=$isLive tsProgressive=$isTsLive liveHls=$isLiveHls " +
                "legacySlow=$applyLegacy http=cronet",
        )

        // The selector and upstream are chosen before branching, but only the final shared builder
        // uses them; the live HLS and TS branches build their own.
        val trackSelector =
            if (isLive || isTsLive) liveTrackSelectorFor(appCtx) else vodTrackSelectorFor(appCtx)

        val dataSourceFactory =
            if (isLive || isTsLive) cronetUpstream(cronet) else vodHttpUpstream(cronet)

        // Runs on every `create` call, but logs only on the first.
        logFfmpegAvailabilityOnce()

        // Live HLS ignores the profile, selector and upstream chosen above, because
        // `createLiveHls` sets its own.
        if (isLiveHls) return createLiveHls(appCtx, cronet)

        if (isTsLive) {
            // Progressive TS live path (/10/): stock ExoPlayer on a tracked Cronet upstream.
            val tsSelector = liveTrackSelectorFor(appCtx)
            // The TS branch passes isLive=true, so time is prioritized over the byte budget, which
            // is 8 or 24 MiB.
            val tsLoadControl = loadControlFor(appCtx, profile, isLive = true, tsProgressive = true)
            // Setting min and max to 1.0 leaves no speed range, so live TS plays at normal speed
            // unless the stream defines its own range.
            val tsLiveSpeed =
                DefaultLivePlaybackSpeedControl.Builder()
                    .setFallbackMinPlaybackSpeed(1.0f)
                    .setFallbackMaxPlaybackSpeed(1.0f)
                    .build()
            Log.i(
                TAG,
                "create /10/ TS profile=${profile.name} loadControl=" +
                    "min${profile.minBufferMs}/max${profile.maxBufferMs}" +
                    "/play${profile.bufferForPlaybackMs}/rebuf${profile.bufferForPlaybackAfterRebufferMs} " +
                    "prioritizeTime=true tunnel=false liveSpeed=1.0 " +
                    "ladder=5 (${LiveTsStockLadder.label()})",
            )
            // The label "ProgressiveTsPlayer" is handed to TrackingDataSourceFactory along with
            // the routed Cronet upstream.
            val tsUpstream =
                TrackingDataSourceFactory(
                    progressiveTsCronetUpstream(cronet),
                    "ProgressiveTsPlayer",
                )
            val builder =
                ExoPlayer.Builder(appCtx)
                    .setMediaSourceFactory(DefaultMediaSourceFactory(tsUpstream))
                    .setTrackSelector(tsSelector)
                    .setLoadControl(tsLoadControl)
                    .setLivePlaybackSpeedControl(tsLiveSpeed)
                    .setWakeMode(C.WAKE_MODE_NETWORK)
                    .setHandleAudioBecomingNoisy(false)
                    .setRenderersFactory(FfmpegAudioRenderersFactory(appCtx))
            // The tracked upstream is also passed to the engine, so the player and the engine
            // share the same factory instance.
            return ProgressiveTsPlayer(appCtx, builder.build(), tsSelector, cronet, null, tsUpstream)
        }

        // FFmpeg audio renderers (MP2 software fallback).
        val renderersFactory = FfmpegAudioRenderersFactory(appCtx)
        // DefaultMediaSourceFactory picks the source type from the media item, so one builder
        // serves every remaining path.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

        // Here loadControlFor gets tsProgressive=false and the isLive value from above, so this
        // builder gets the VOD byte budget of 20 or 64 MiB.
        val builder =
            ExoPlayer.Builder(appCtx)
                .setRenderersFactory(renderersFactory)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(mediaSourceFactory)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .setLoadControl(loadControlFor(appCtx, profile, isLive, false))

        // Because `when` is used as an expression, it must cover every MintPathCode value; each
        // arm builds its own ExoPlayer from the shared builder.
        return when (normalized) {
            MintPathCode.MOVIE -> MoviePlayer(appCtx, builder.build(), trackSelector, cronet, null)
            MintPathCode.SERIES -> SeriesPlayer(appCtx, builder.build(), trackSelector, cronet, null)
            MintPathCode.REPLAY -> ReplayPlayer(appCtx, builder.build(), trackSelector, cronet, null)
            MintPathCode.XXX -> XxxPlayer(appCtx, builder.build(), trackSelector, cronet, null)
            // LIVE_TV reaching this arm uses the VOD profile and load control but the TS engine
            // class.
            MintPathCode.FAST_247, MintPathCode.MPV_TS, MintPathCode.LIVE_TV ->
                ProgressiveTsPlayer(appCtx, builder.build(), trackSelector, cronet, null)
        }
    }

    /**
     * Maps [isLive] to [MintPathCode.MPV_TS] or [MintPathCode.MOVIE].
     */
    fun create(
        context: Context,
        cronet: CronetManager,
        isLive: Boolean,
        tsProgressive: Boolean = false,
    ): IPlayer =
        create(context, cronet, if (isLive) MintPathCode.MPV_TS else MintPathCode.MOVIE, tsProgressive)

    /** Live HLS buffer profile, with its 45 s target offset. */
    fun resolvedLiveBufferProfile(context: Context): ResolvedLiveBufferProfile {
        // Uses the same `profileFor` branch as `create` for live HLS, so the durations are
        // LIVE_HLS on every device.
        val p = profileFor(context, isLive = true, tsProgressive = false)
        return ResolvedLiveBufferProfile(
            profileName = p.name,
            minBufferMs = p.minBufferMs,
            maxBufferMs = p.maxBufferMs,
            bufferForPlaybackMs = p.bufferForPlaybackMs,
            bufferForPlaybackAfterRebufferMs = p.bufferForPlaybackAfterRebufferMs,
            targetOffsetMs = 45_000L,
        )
    }

    /**
     * The profile name and durations come from `profileFor`, which uses DeviceUtil; the byte
     * budget is derived here from SDK level and the stored toggle.
     */
    fun resolvedVodBufferProfile(context: Context): ResolvedVodBufferProfile {
        val p = profileFor(context, isLive = false, tsProgressive = false)
        val sdk = Build.VERSION.SDK_INT
        val prefs = context.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        val legacySlow =
            sdk <= 25 &&
                prefs.getBoolean("legacy_slow_mode_enabled", true)
        // Legacy mode needs API 25 or lower and the toggle, which defaults to on. For example, API
        // 24 with no stored value gives 20 MiB, and API 26 always gives 64 MiB.
        val targetBytes = if (legacySlow) 20 * 1024 * 1024 else 64 * 1024 * 1024
        return ResolvedVodBufferProfile(
            profileName = p.name,
            minBufferMs = p.minBufferMs,
            maxBufferMs = p.maxBufferMs,
            targetBufferBytes = targetBytes,
        )
    }
}
