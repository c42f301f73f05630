package app.remoteconfig

import android.os.SystemClock
import app.cache.room.RemoteConfigJsonEntity
import app.catalog.ColdStartMetrics
import app.catalog.StartupTracer

/**
 * Reads cached remote config JSON from Room and applies it via
 * [RemoteConfigManager.applyConfig] with source "room".
 *
 * Returns `true` when a valid cached payload was loaded.
 */
internal class LoadRoomConfig(
    private val source: RemoteConfigManager,
) {

    suspend operator fun invoke(): Boolean {
        val entity: RemoteConfigJsonEntity? = source.remoteConfigJsonDao.get()
        if (entity == null) return false

        val body = entity.body
        // A blank or unparsable cached body counts as no cache, so nothing is applied.
        if (body.isBlank() || !source.parsesCleanly(body)) return false

        val parseStartedMs = SystemClock.elapsedRealtime()
        StartupTracer.logStatus("RemoteConfig.parse", "start")
        // Failures are logged, then rethrown by getOrThrow, so metrics and readiness below are
        // skipped.
        runCatching {
            source.applyConfig(body, source = "room")
            StartupTracer.logStatus("RemoteConfig.parse", "source=room")
        }.onFailure { error ->
            StartupTracer.logStatus(
                "RemoteConfig.parse",
                "error=${error.javaClass.simpleName}:${error.message?.take(120).orEmpty()}",
            )
        }.getOrThrow()

        // Records parse duration and the body's UTF-8 byte size.
        StartupTracer.addToPromiseCount(
            "remote_config",
            "room",
            0L,
            SystemClock.elapsedRealtime() - parseStartedMs,
            body.toByteArray(Charsets.UTF_8).size,
            true,
        )
        // Reached only after a successful apply.
        source.readyFlag.value = true
        ColdStartMetrics.recordMilestone("remote_config_ready")
        return true
    }
}
