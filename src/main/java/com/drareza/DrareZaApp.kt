/*
 * Runs process start-up for the app: on each launch `onCreate` first compares a stored version
 * code and update time with the current build. On a mismatch it stages all local data for
 * deletion, deletes external files and keystore aliases, schedules a relaunch and kills the
 * process. Otherwise it sets up tracing, crash handling and the log files, then fetches Hilt
 * bindings through `AppEntryPoint` to start remote config, crash reporting and credential refresh.
 * One coroutine then brings up Cronet, the player pool and the DoH VPN, in that order. The memory
 * callbacks clear the same caches at different trim levels.
 */
package com.drareza

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import app.catalog.ColdStartMetrics
import app.catalog.DeviceUtil
import app.catalog.StartupTracer
import app.core2.BaseDrareZaApp
import app.core2.CrashSuppressingHandler
import app.core2.MainActivityAction
import app.debug.InstrumentationHelper
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.ChannelNameCache
import app.epg.JsonEpgManager
import app.epg.RoomMetadataCache
import app.image.CronetImageLoader
import app.playback.ActivePlaybackStore
import app.update.LocalDataWiper
import app.core2.CoreEntryPoint
import app.remoteconfig.RemoteConfigManager
import com.drareza.crash.CrashReportManager
import com.drareza.crash.NativeCrashHandler
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialRefreshManager
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.HeroAdRepository
import com.drareza.network.CronetManager
import com.drareza.network.DohVpnService
import com.drareza.player.LivePlayHandoff
import com.drareza.player.UnifiedPlayerPool
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import range.MathUtils
import java.io.File
import java.security.KeyStore
import java.util.Collections

@HiltAndroidApp
class DrareZaApp : BaseDrareZaApp() {

    /**
     * Set by the first run of the coroutine in `launchNativeCrashHandler`, so later calls return
     * without repeating the native handler, cache clearing, playback and VPN start-up.
     */
    @Volatile
    private var started = false

    /**
     * Flag read and set only by `runOnceSuspending`, which runs its action once per process.
     */
    @Volatile
    private var coldInitDone = false

    /**
     * Monitor for the second check in `initializePlaybackInfra`, so concurrent callers cannot both
     * initialize Cronet and the player pool.
     */
    private val initLock = Any()

    /**
     * The flag is set before switching to the main dispatcher, so a second caller returns at once
     * even while the first action is still pending.
     */
    private suspend fun runOnceSuspending(action: MainActivityAction) {
        if (coldInitDone) return
        coldInitDone = true
        withContext(Dispatchers.Main) {
            action.run()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // ── Upgrade data wipe (nuclear) ───────────────────────────────────────
        // On install/upgrade every local file, preference and keystore alias is staged
        // for deletion and the process is cold-restarted before any Activity runs.
        val context = applicationContext
        // This preferences file holds the wipe flags and version stamp; it is the one file the
        // wipe keeps in place, so these values survive the restart.
        val wipePrefs = context.getSharedPreferences("drareza_upgrade_wipe", Context.MODE_PRIVATE)
        // This flag is true only in the first process after a wipe restart; that process finishes
        // the wipe instead of starting another.
        if (wipePrefs.getBoolean("pending_post_wipe_restart", false)) {
            // `commit()` writes synchronously, so the flags are cleared on disk before start-up
            // goes on; otherwise a crash here could repeat this branch.
            wipePrefs.edit().remove("pending_post_wipe_restart").remove("package_replaced_pending")
                .remove("install_in_progress").commit()
            // Read later in `launchNativeCrashHandler`, where it triggers
            // `clearRuntimeCachesAfterWipe` in this fresh process.
            LocalDataWiper.wipeComplete = true
            LocalDataWiper.purgeTrashContents(context)
            Log.i(
                "UpdateLocalDataWiper",
                "Post-wipe cold restart complete \u2014 purging staged trash, runtime caches cleared"
            )
        } else {
            // Missing keys default to -1 or false, so a store that has never been written causes
            // no wipe by itself.
            val packageReplaced = wipePrefs.getBoolean("package_replaced_pending", false)
            val installPending = wipePrefs.getBoolean("install_in_progress", false)
            val lastVersionCode = wipePrefs.getInt("last_installed_version_code", -1)
            val lastUpdateTime = wipePrefs.getLong("last_package_update_time", -1L)
            // Compared with the stored update time; a change means a new package was installed
            // over the old one, even when the version code is the same.
            val updateTime = LocalDataWiper.getLastUpdateTime(context)
            // Example: a stored code of 1000270 gives `1000270 >= 0 && 1000270 != 1000280`, so the
            // wipe runs. A fresh store (-1, -1) with no `packageReplaced` skips the wipe, and the
            // stamps are written further down.
            if (packageReplaced ||
                lastVersionCode >= 0 && lastVersionCode != 1000280 ||
                lastUpdateTime >= 0L && lastUpdateTime != updateTime
            ) {
                Log.i(
                    "UpdateLocalDataWiper",
                    "Install/upgrade detected (version $lastVersionCode->1000280, updateTime $lastUpdateTime->$updateTime" +
                        ", packageReplaced=$packageReplaced installPending=$installPending" +
                        "); nuclear wipe \u2014 brand-new install state"
                )
                // `uptimeMillis` is monotonic, so the measured duration is not affected by
                // wall-clock changes during the wipe.
                val wipeStartedAt = SystemClock.uptimeMillis()
                LivePlayHandoff.clear()
                val dataDir = File(context.applicationInfo.dataDir)
                // Leftover trash from an earlier wipe is purged before a new trash folder is made,
                // so trash folders do not pile up.
                LocalDataWiper.purgeTrashContents(context)
                // Each named preference file is cleared through the API first, so any instance
                // already loaded in this process is emptied too, not just the file. A failure on
                // one name is logged and the loop goes on.
                for (prefsName in LocalDataWiper.LOCAL_DATA_PREFS) {
                    try {
                        context.getSharedPreferences(prefsName as String, Context.MODE_PRIVATE).edit().clear().commit()
                    } catch (e: Exception) {
                        Log.w("UpdateLocalDataWiper", "clear($prefsName) failed: ${e.message}")
                    }
                }

                // Entries are moved into a trash folder now and deleted after the restart
                val trashDir = File(dataDir, "wipe_trash_" + System.nanoTime())
                // The trash folder sits inside `dataDir`, so staging entries there moves data
                // without copying it. The `nanoTime` suffix gives it a new name on each wipe.
                trashDir.mkdirs()
                val prefsDir = File(dataDir, "shared_prefs")
                var stagedPrefs = 0
                if (prefsDir.isDirectory) {
                    // Every preference file except the wipe store and its `.bak` backup is staged.
                    // The count includes only entries for which `stageForDeletion` returned true.
                    prefsDir.listFiles()?.forEach { prefsFile ->
                        if (prefsFile.name != "drareza_upgrade_wipe.xml" &&
                            prefsFile.name != "drareza_upgrade_wipe.xml.bak" &&
                            LocalDataWiper.stageForDeletion(prefsFile, trashDir)
                        ) {
                            stagedPrefs++
                        }
                    }
                    Log.i(
                        "UpdateLocalDataWiper",
                        "SharedPreferences: staged $stagedPrefs files (kept drareza_upgrade_wipe.xml)"
                    )
                }
                var stagedEntries = 0
                // Top-level entries in the data directory are staged. Skipped: `shared_prefs`
                // (handled above), `lib`, any earlier `wipe_trash_` folder and the new trash
                // folder itself.
                dataDir.listFiles()?.forEach { entry ->
                    val name = entry.name
                    if (name != "shared_prefs" && name != "lib" &&
                        !name.startsWith("wipe_trash_") &&
                        entry.absolutePath != trashDir.absolutePath &&
                        LocalDataWiper.stageForDeletion(entry, trashDir)
                    ) {
                        stagedEntries++
                    }
                }
                if (stagedEntries > 0) {
                    Log.i("UpdateLocalDataWiper", "dataDir: staged $stagedEntries entries")
                }
                val stagedTotal = stagedPrefs + stagedEntries

                // External storage cannot be moved into the data dir, so it is deleted inline
                val externalDirs = LinkedHashSet<File>()
                // Each getter is wrapped on its own so a failing one does not skip the rest. The
                // `LinkedHashSet` drops directories that are reported by more than one getter.
                runCatching { context.externalCacheDir?.let { externalDirs.add(it) } }
                runCatching { context.getExternalFilesDir(null)?.let { externalDirs.add(it) } }
                runCatching { context.externalCacheDirs?.let { externalDirs.addAll(it.filterNotNull()) } }
                runCatching { context.getExternalFilesDirs(null)?.let { externalDirs.addAll(it.filterNotNull()) } }
                runCatching { context.obbDirs?.let { externalDirs.addAll(it.filterNotNull()) } }
                // The children of each directory are deleted, not the directory itself. Example: a
                // folder `files` under parent `com.x` is labelled "ext:com.x/files".
                for (externalDir in externalDirs) {
                    val label = "ext:${externalDir.parentFile?.name}/${externalDir.name}"
                    if (externalDir.exists()) {
                        var deleted = 0
                        // Each child is deleted on its own, so one failure is logged and the other
                        // children are still removed.
                        externalDir.listFiles()?.forEach { child ->
                            try {
                                if (child.deleteRecursively()) {
                                    deleted++
                                }
                            } catch (e: Exception) {
                                Log.w("UpdateLocalDataWiper", "Failed to delete ${child.absolutePath}: ${e.message}")
                            }
                        }
                        if (deleted > 0) {
                            Log.i("UpdateLocalDataWiper", "$label: deleted $deleted entries inline")
                        }
                    }
                }

                // Every alias in this app's Android keystore is deleted, so keys made by the old
                // install are gone. Per-alias failures are logged and left out of the deleted
                // count.
                try {
                    val keyStore = KeyStore.getInstance("AndroidKeyStore")
                    // The Android keystore must be loaded, with a null parameter, before its
                    // aliases can be listed.
                    keyStore.load(null)
                    val aliases = Collections.list(keyStore.aliases())
                    var deletedAliases = 0
                    for (alias in aliases) {
                        try {
                            keyStore.deleteEntry(alias)
                            deletedAliases++
                        } catch (e: Exception) {
                            Log.w("UpdateLocalDataWiper", "deleteEntry($alias) failed: ${e.message}")
                        }
                    }
                    Log.i("UpdateLocalDataWiper", "Keystore: deleted $deletedAliases/${aliases.size} aliases")
                } catch (e: Exception) {
                    Log.w("UpdateLocalDataWiper", "Keystore wipe failed (non-fatal): ${e.message}")
                }

                // The duration covers prefs clearing, staging, external deletion and keystore
                // removal, but not the purge of the trash after the restart.
                val wipeDuration = SystemClock.uptimeMillis() - wipeStartedAt
                Log.i(
                    "UpdateLocalDataWiper",
                    "Nuclear wipe staged: moved $stagedTotal entries to ${trashDir.name} in ${wipeDuration}ms (async purge after restart)"
                )
                // Staging over 1500 ms only logs a warning; the wipe still goes on to the restart.
                if (wipeDuration > 1500L) {
                    Log.w(
                        "UpdateLocalDataWiper",
                        "Wipe staging took ${wipeDuration}ms (> 1500ms) \u2014 slow storage, investigate"
                    )
                }
                LocalDataWiper.wipeComplete = true
                // The new version code and update time are stored first, so the process after the
                // restart sees a match and does not wipe again.
                wipePrefs.edit().putInt("last_installed_version_code", 1000280)
                    .putLong("last_package_update_time", updateTime).commit()
                // The restart flag is written synchronously because the process is killed within
                // milliseconds; a deferred write could be lost.
                wipePrefs.edit().remove("package_replaced_pending").remove("install_in_progress")
                    .putBoolean("pending_post_wipe_restart", true).commit()
                // Records why the app restarted, in a store that the wipe has already cleared, so
                // the value belongs to the new state.
                context.applicationContext.getSharedPreferences("device_restart_telemetry", Context.MODE_PRIVATE).edit()
                    .putString("pending_app_restart_reason", "cold_start").commit()

                // Relaunch MainActivity shortly after this process is killed
                try {
                    // `NEW_TASK` is needed to start an activity from an Application context;
                    // `CLEAR_TASK` drops any task left from before the wipe.
                    val intent = Intent(context, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // `FLAG_ONE_SHOT` lets the pending intent fire only once, and `FLAG_IMMUTABLE`
                    // stops other apps from changing it; 1002 is its request code.
                    val restartIntent = PendingIntent.getActivity(
                        context,
                        1002,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // A one-time RTC alarm 200 ms ahead launches MainActivity in a new process
                    // after this one is killed.
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200L, restartIntent)
                    Log.i("ProcessColdRestart", "Cold restart scheduled \u2014 killing process in 200ms")
                    // The process ends here, so nothing below runs in it when the kill succeeds.
                    android.os.Process.killProcess(android.os.Process.myPid())
                } catch (e: Exception) {
                    Log.e("ProcessColdRestart", "Failed to schedule cold restart", e)
                }
                // Reached only when scheduling the restart threw. `onCreate` then returns without
                // tracing, crash handling or any start-up work.
                return
            }
            // With no wipe needed, a leftover install flag is cleared so it does not show in later
            // wipe logs.
            if (installPending) {
                wipePrefs.edit().remove("install_in_progress").commit()
            }
            // Stamps are rewritten only when a value differs. On the first launch (-1, -1) this
            // stores 1000280 and the current update time, and later launches compare against
            // those.
            if (lastVersionCode != 1000280 || lastUpdateTime != updateTime) {
                wipePrefs.edit().putInt("last_installed_version_code", 1000280)
                    .putLong("last_package_update_time", updateTime).commit()
            }
        }

        // ── Startup tracing ───────────────────────────────────────────────
        MathUtils.appCreatedAt = System.currentTimeMillis()
        // Tracing timestamps use `elapsedRealtime`, which is monotonic, so start-up spans are
        // unaffected by clock changes.
        StartupTracer.appContext = applicationContext
        StartupTracer.startTime = SystemClock.elapsedRealtime()
        StartupTracer.logStatus("App.onCreate", "start")

        // Start cold start metrics tracking
        ColdStartMetrics.startTime = SystemClock.elapsedRealtime()
        // Milestones are reset and "app_open" is recorded first, so each later milestone is
        // measured from this `startTime`.
        ColdStartMetrics.milestones.clear()
        ColdStartMetrics.startPath = null
        ColdStartMetrics.recordMilestone("app_open")
        Log.i("ColdStartMetrics", "RUN_START path=unset origin=${ColdStartMetrics.startTime}")

        // Install crash handler
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous default handler is passed to the wrapper, and the wrapper becomes the
        // process-wide handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(CrashSuppressingHandler(defaultHandler))

        // Initialize debug log files for instrumentation
        if (InstrumentationHelper.cacheLogFile == null) {
            // Paths are set only when still null, so values set earlier in the process are kept.
            InstrumentationHelper.cacheLogFile = File(cacheDir, "debug_e6a494.log")
        }
        if (InstrumentationHelper.externalLogFile == null) {
            InstrumentationHelper.externalLogFile = File(getExternalFilesDir(null), "debug-3a7470.log")
        }
        // Double-checked under `DeviceUtil.lock`: the outer check skips locking in the common
        // case, and the inner check stops two threads from both setting the file.
        if (DeviceUtil.logFile == null) {
            synchronized(DeviceUtil.lock) {
                if (DeviceUtil.logFile == null) {
                    DeviceUtil.logFile = File(applicationContext.cacheDir, "live_tele.log")
                }
            }
        }
        // Runs after `logFile` is set, so initialization has a path to work with.
        DeviceUtil.initLogFile(this)

        // === Detect a playback session left over from a dead process ===
        try {
            // Each block below fetches the entry point inside its own try, so a failure in one
            // block does not stop the next.
            val entryPoint = EntryPointAccessors.fromApplication(this, DrareZaApp.AppEntryPoint::class.java)
            val activePlaybackStore = entryPoint.activePlaybackStore()
            // Runs early in `onCreate`, before any playback set-up, so a session left by a process
            // that died is handled first.
            activePlaybackStore.onProcessDeath()
        } catch (e: Exception) {
            Log.w("DrareZaApp", "ActivePlaybackSession death detect skipped: ${e.message}")
        }

        // === Purge hero ad playlist cache on cold start ===
        try {
            val entryPoint = EntryPointAccessors.fromApplication(this, DrareZaApp.AppEntryPoint::class.java)
            // The purge receives the `CronetImageLoader` binding and this context; a failure is
            // logged and start-up goes on.
            entryPoint.heroAdRepository().purgeOnColdStart(entryPoint.networkModuleManual(), this)
        } catch (e: Exception) {
            Log.w("DrareZaApp", "Hero ad cold-start purge skipped: ${e.message}")
        }

        // === Start-up work: remote config, crash reporting, credential refresh, playback ===
        // Each step is isolated so that one failing does not keep the others from running.
        try {
            // One entry point and its app-wide coroutine scope are shared by every step in this
            // block.
            val entryPoint = EntryPointAccessors.fromApplication(this, DrareZaApp.AppEntryPoint::class.java)
            val scope = entryPoint.coroutineScope()
            try {
                // Config loading is given the shared scope. A failure is caught here, so crash
                // reporting still starts.
                entryPoint.remoteConfigManager().loadConfig(scope)
            } catch (e: Exception) {
                Log.w("DrareZaApp", "Remote config load skipped: ${e.message}")
            }
            val crashReportManager = entryPoint.crashReportManager()
            // Not wrapped on its own: an exception here goes to the outer catch and skips
            // credential set-up and `launchNativeCrashHandler`.
            crashReportManager.initialize()
            try {
                val core = EntryPointAccessors.fromApplication(this, CoreEntryPoint::class.java)
                // The refresh singleton is initialized synchronously with its dependencies. It
                // only starts refreshing later, in `launchNativeCrashHandler`, after Cronet is
                // ready.
                CredentialRefreshManager.getInstance().initialize(
                    core.authRepository,
                    entryPoint.credentialsManager(),
                    entryPoint.contentRepository(),
                    entryPoint.activityTracker(),
                    core.moshi,
                )
                // Observer registration is posted to the main dispatcher, with trace entries
                // around it, so it runs after `onCreate` returns.
                scope.launch(Dispatchers.Main) {
                    StartupTracer.logStatus("CredentialRefreshManager.registerProcessLifecycleObserver", "start")
                    CredentialRefreshManager.getInstance().registerProcessLifecycleObserver()
                    StartupTracer.logStatus("CredentialRefreshManager.registerProcessLifecycleObserver", "ok")
                }
            } catch (e: Exception) {
                Log.w("DrareZaApp", "Credential refresh setup skipped: ${e.message}")
            }
            // The only path to initializePlaybackInfra and startDohVpn.
            launchNativeCrashHandler(scope, entryPoint, NativeCrashHandler(this, crashReportManager))
        } catch (e: Exception) {
            Log.w("DrareZaApp", "Start-up work skipped: ${e.message}")
        }

        StartupTracer.logStatus("App.onCreate", "end")
    }

    /**
     * Returns at once if the service reports it is active, so repeated calls start it only once.
     */
    private fun startDohVpn() {
        try {
            if (!DohVpnService.isActive()) {
                // Only start if VPN permission already granted — never show system dialog on app start
                val permIntent = android.net.VpnService.prepare(this)
                // `VpnService.prepare` returns null when the user has already granted VPN consent.
                // A non-null intent means consent is missing, and it is only logged here.
                if (permIntent != null) {
                    Log.i("DrareZaApp", "DoH VPN: permission needed (will prompt on first activity)")
                } else {
                    startService(Intent(this, DohVpnService::class.java))
                    Log.i("DrareZaApp", "DoH VPN starting")
                }
            }
        } catch (e: Exception) {
            Log.w("DrareZaApp", "DoH VPN start failed (non-fatal): ${e.message}")
        }
    }

    /**
     * Every step runs in one coroutine on the given scope, so the order below is kept: native
     * crash handler, post-wipe cache clearing, playback infrastructure, VPN, then credential
     * refresh.
     */
    private fun launchNativeCrashHandler(
        scope: CoroutineScope,
        entryPoint: DrareZaApp.AppEntryPoint,
        nativeCrashHandler: NativeCrashHandler
    ) {
        scope.launch {
            // Checks the `started` field: only the first launch runs the steps below.
            if (started) return@launch
            started = true
            // Installed before any other step in the coroutine, so it is in place when the steps
            // below run.
            nativeCrashHandler.initialize()
            // wipeComplete is set in onCreate, either by the post-restart branch or just before the
            // restart is scheduled.
            if (LocalDataWiper.wipeComplete) {
                // Runs before the playback infrastructure comes up, so the player pool and disk
                // caches are cleared before first use in a wiped install.
                clearRuntimeCachesAfterWipe(entryPoint)
            }
            // An exception thrown by Cronet initialization ends this coroutine, so the VPN and
            // refresh steps do not run.
            initializePlaybackInfra()
            startDohVpn()
            // The device-status refresh polls through Cronet, which is up from here on.
            CredentialRefreshManager.getInstance().startRefreshing()
        }
    }

    /**
     * All clears share one try. If one throws, the rest of the list is skipped and the error is
     * logged; nothing is rethrown.
     */
    private suspend fun clearRuntimeCachesAfterWipe(entryPoint: AppEntryPoint) {
        try {
            entryPoint.contentRepository().clearApiCache()
            entryPoint.userProfileRepository().clearCache()
            val playbackRepository = entryPoint.playbackRepository()
            playbackRepository.clearMemoryCache()
            playbackRepository.purgeLegacyDiskCache()
            entryPoint.roomMetadataCache().clearCache()
            entryPoint.jsonEpgManager().clearNegativeCache()
            entryPoint.channelNameCache().cache.clear()
            entryPoint.networkModuleManual().clearDiskCache()
            // The player pool is cleared along with the data caches, so no player set up before
            // this clear is reused afterwards.
            UnifiedPlayerPool.clearPool()
            Log.i("DrareZaApp", "Runtime caches cleared after upgrade wipe")
        } catch (e: Exception) {
            Log.e("DrareZaApp", "Failed to clear runtime caches after upgrade", e)
        }
    }

    /**
     * Returns early once Cronet and the player pool are both initialized, so repeat calls do
     * nothing.
     */
    internal fun initializePlaybackInfra() {
        if (CronetManager.getInstance().isInitialized() && UnifiedPlayerPool.isInitialized) {
            return
        }
        // Second check under `initLock`, after the lock-free first check, so only one thread runs
        // the set-up.
        synchronized(initLock) {
            if (CronetManager.getInstance().isInitialized() && UnifiedPlayerPool.isInitialized) {
                return
            }
            // The trace records start, success, or the exception class plus at most 120 characters
            // of its message.
            StartupTracer.logStatus("CronetManager.initialize", "start")
            try {
                CronetManager.getInstance().initialize(this)
                StartupTracer.logStatus("CronetManager.initialize", "ok")
            } catch (e: Throwable) {
                StartupTracer.logStatus(
                    "CronetManager.initialize",
                    "error=" + e.javaClass.simpleName + ":" + (e.message ?: "").take(120)
                )
                // Rethrown after tracing, so the caller sees the failure and the player pool is
                // never set up without Cronet.
                throw e
            }
            // Credentials are optional: a null device key or stream URL leaves that Cronet setting
            // unchanged, and an exception is only logged.
            try {
                val entryPoint = EntryPointAccessors.fromApplication(this, DrareZaApp.AppEntryPoint::class.java)
                val cm = entryPoint.credentialsManager()
                val deviceKey = cm.getDeviceKey()
                if (deviceKey != null) CronetManager.getInstance().setDeviceKey(deviceKey)
                val streamUrl = cm.getStreamBaseUrl()
                if (streamUrl != null) CronetManager.getInstance().setStreamingBaseUrl(streamUrl, this)
            } catch (e: Exception) {
                Log.w("DrareZaApp", "Playback infra credentials skipped: ${e.message}")
            }
            // The pool is initialized after Cronet, then given the Cronet manager.
            UnifiedPlayerPool.initialize(this)
            UnifiedPlayerPool.setCronetManager(CronetManager.getInstance())
            Log.i("DrareZaApp", "Playback infrastructure ready (Cronet + UnifiedPlayerPool)")
        }
    }

    /**
     * Clears the same in-memory caches as the critical trim branch but reports no memory snapshot.
     * Unlike `onCreate`, nothing here is wrapped in try/catch.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Log.e("DrareZaApp", "=== LOW MEMORY === Clearing all in-memory caches")
        val entryPoint = EntryPointAccessors.fromApplication(this, AppEntryPoint::class.java)
        entryPoint.networkModuleManual().clearMemoryCache()
        entryPoint.networkModuleManual().cancelLoaderJobs()
        entryPoint.playbackRepository().clearMemoryCache()
        entryPoint.userProfileRepository()
        entryPoint.jsonEpgManager().clearNegativeCache()
        entryPoint.roomMetadataCache().clearRam()
        entryPoint.channelNameCache().cache.clear()
    }

    /**
     * Cancels the shared scope's `Job` so its coroutines stop, then shuts down the player pool
     * (only if it was initialized) and Cronet.
     */
    override fun onTerminate() {
        super.onTerminate()
        try {
            val entryPoint = EntryPointAccessors.fromApplication(this, AppEntryPoint::class.java)
            entryPoint.coroutineScope().coroutineContext[Job]?.cancel(null)
        } catch (e: Exception) {
            // Best effort during shutdown
        }
        if (UnifiedPlayerPool.isInitialized) {
            UnifiedPlayerPool.shutdown()
        }
        CronetManager.getInstance().shutdown()
    }

    /**
     * The `when` takes the first branch whose threshold the level meets, checked from the highest
     * threshold down. Example: `TRIM_MEMORY_RUNNING_LOW` (10) takes the second branch, and
     * `TRIM_MEMORY_RUNNING_MODERATE` (5) matches none.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        val entryPoint = EntryPointAccessors.fromApplication(this, AppEntryPoint::class.java)
        when {
            // At the critical threshold every memory cache is cleared and loader jobs are
            // cancelled; a memory snapshot tagged "trim_critical" is then reported with the level.
            level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                Log.w("DrareZaApp", "=== MEMORY TRIM CRITICAL === level=$level - clearing all caches")
                entryPoint.networkModuleManual().clearMemoryCache()
                entryPoint.networkModuleManual().cancelLoaderJobs()
                entryPoint.playbackRepository().clearMemoryCache()
                entryPoint.userProfileRepository()
                entryPoint.jsonEpgManager().clearNegativeCache()
                entryPoint.roomMetadataCache().clearRam()
                entryPoint.channelNameCache().cache.clear()
                entryPoint.streamErrorReporter().reportMemorySnapshot(
                    reason = "trim_critical",
                    extra = mapOf("trim_level" to level)
                )
            }
            // Clears the same caches as the critical branch but reports the snapshot as
            // "trim_low".
            level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> {
                Log.w("DrareZaApp", "=== MEMORY TRIM LOW === level=$level - clearing image + channel + EPG cache")
                entryPoint.networkModuleManual().clearMemoryCache()
                entryPoint.networkModuleManual().cancelLoaderJobs()
                entryPoint.playbackRepository().clearMemoryCache()
                entryPoint.userProfileRepository()
                entryPoint.jsonEpgManager().clearNegativeCache()
                entryPoint.roomMetadataCache().clearRam()
                entryPoint.channelNameCache().cache.clear()
                entryPoint.streamErrorReporter().reportMemorySnapshot(
                    reason = "trim_low",
                    extra = mapOf("trim_level" to level)
                )
            }
            // Only cancels image loader jobs; cached data is left in place.
            level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                Log.i("DrareZaApp", "=== UI HIDDEN === level=$level - releasing image cache")
                entryPoint.networkModuleManual().cancelLoaderJobs()
            }
        }
    }

    /**
     * Hilt entry point in the singleton component; `EntryPointAccessors.fromApplication` uses it
     * to get the app-scoped bindings that this class and its callbacks need.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface AppEntryPoint {
        fun credentialsManager(): CredentialsManager
        fun userProfileRepository(): CategoryCache
        fun networkModuleManual(): CronetImageLoader
        fun roomMetadataCache(): RoomMetadataCache
        fun streamErrorReporter(): StreamErrorReporter
        fun channelNameCache(): ChannelNameCache
        fun jsonEpgManager(): JsonEpgManager
        fun coroutineScope(): CoroutineScope
        fun activePlaybackStore(): ActivePlaybackStore
        fun contentRepository(): ContentRepository
        fun playbackRepository(): ChannelCache
        fun heroAdRepository(): HeroAdRepository
        fun remoteConfigManager(): RemoteConfigManager
        fun crashReportManager(): CrashReportManager
        fun activityTracker(): ActivityTracker
        fun liveSectionPrefetcher(): prefetch.LiveSectionPrefetcher
        fun appLifecycleTracker(): app.catalog.AppLifecycleTracker
    }
}
