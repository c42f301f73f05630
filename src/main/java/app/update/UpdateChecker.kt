/*
 * Finds, stores and installs app updates for the whole process. A check reads a version JSON over
 * Cronet, from a saved override URL or the remote-config URL, tries up to three times and turns
 * the answer into an UpdateInfo. A found update persists in the drareza_update_prefs keys that
 * savePendingUpdate writes and loadPendingUpdate reads back at construction. The blocking check,
 * settings notifier, periodic loop and APK download run as separate bodies launched in one IO
 * scope with this object. installApk marks an install in progress before handing the file to the
 * system installer.
 */
package app.update

import app.remoteconfig.RemoteConfigHolder
import com.drareza.network.CronetManager
import com.drareza.player.LivePlayHandoff
import android.app.Activity
import android.content.Context
import android.widget.Toast
import java.lang.ref.WeakReference
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import kotlin.coroutines.resume

/**
 * Checks for app updates from version.json using Cronet.
 */
class UpdateChecker(context: Context) {
    /**
     * Only the application context is kept, so this process-wide object never holds an activity,
     * even when one is passed to the constructor.
     */
    @JvmField internal val context: Context = context.applicationContext
    /**
     * Main-thread handler that runs the delayed 30-second clearing of the install flag.
     */
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    @JvmField internal var checkInProgress = false
    private val lock = Any()
    /**
     * SupervisorJob keeps one failed child from cancelling the others, so a crashed check does not
     * stop later checks or a running download.
     */
    @JvmField internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Starts false; checkingState and updateDetected return this same flow, so a write through
     * either of them shows in state.
     */
    private val mutableState = MutableStateFlow(false)
    val state: StateFlow<Boolean> = mutableState.asStateFlow()
    /**
     * Holds the periodic loop's coroutine so startPeriodicChecks can skip a second launch and
     * stopPeriodicChecks can cancel it.
     */
    @Volatile
    private var job: Job? = null

    // Pending update state
    @Volatile
    internal var pendingUpdate: UpdateInfo? = null

    // The bodies R8 split out of this class (BlockingUpdateCheck, MidSessionUpdateCheck,
    // PeriodicUpdateLoop) reach its state by these names.
    internal val syncLock: Any get() = lock
    internal val appContext: Context get() = context
    internal val mainHandler: Handler get() = handler
    internal val checkingState: MutableStateFlow<Boolean> get() = mutableState
    internal fun loadPendingUpdate2() = loadPendingUpdate()

    /** Set when a check finds an update while the app runs; the nav host's update jail resets it. */
    val updateDetected: MutableStateFlow<Boolean> get() = mutableState

    /**
     * Runs after context is assigned above, because init blocks and property initializers run in
     * source order; moving this block above those declarations would read prefs before context is
     * set.
     */
    init {
        // Load any pending update info from SharedPreferences
        loadPendingUpdate()
    }

    /**
     * Check for update using Cronet.
     */
    suspend fun checkForUpdate(): UpdateInfo? {
        // Returns null at once, with no retries, when Cronet is not ready.
        val cronetManager = CronetManager.getInstance()
        if (!cronetManager.isInitialized()) {
            Log.e("UpdateChecker", "Cronet not initialized, cannot check for updates")
            return null
        }

        val url = getCheckUrl()
        val maxRetries = 3

        // Three attempts: after the first and second failures it waits 2000 then 4000 ms (2000
        // times the attempt number), and after the third it returns null without waiting. A thrown
        // exception also passes its message to notifyResolveFailure before the retry.
        for (attempt in 0 until maxRetries) {
            try {
                // Use Cronet for the HTTP request
                val response = fetchVersionJson(url, cronetManager)
                if (response != null) {
                    // The parse runs inside the try, so text that is not a JSON object is caught
                    // below and counted as a failed attempt, and the file is fetched again.
                    return parseVersionJson(response, cronetManager)
                }
                Log.e("UpdateChecker", "Failed to fetch version.json via Cronet (attempt ${attempt + 1})")
                if (attempt < maxRetries - 1) delay(2000L * (attempt + 1))
            } catch (e: Exception) {
                Log.e("UpdateChecker", "Error checking for update via Cronet (attempt ${attempt + 1})", e)
                cronetManager.notifyResolveFailure(e.message)
                if (attempt < maxRetries - 1) delay(2000L * (attempt + 1))
            }
        }

        return null
    }

    /**
     * A non-blank custom_version_url in the update prefs wins over the remote-config URL; a
     * missing or blank value falls through to remote config.
     */
    private fun getCheckUrl(): String {
        // Check custom override
        val updatePrefs = context.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE)
        val customUrl = updatePrefs.getString("custom_version_url", null)
        if (!customUrl.isNullOrBlank()) {
            return customUrl
        }

        // Use Remote Config
        val url = RemoteConfigHolder.config.updates.versionCheck
        return url
    }

    /**
     * Fetch version.json using Cronet.
     */
    private suspend fun fetchVersionJson(url: String, cronetManager: CronetManager): String? = suspendCancellableCoroutine { continuation ->
        val outputStream = ByteArrayOutputStream()
        // The callback is handed the continuation and the buffer; this block resumes the
        // continuation itself only when building or starting the request throws, and then with
        // null.
        val callback = BufferedResponseCallback(url, continuation, outputStream, cronetManager)

        try {
            // Create Cronet request
            val requestBuilder = cronetManager.newUrlRequestBuilder(url, callback, cronetManager.getExecutor())
            val request = cronetManager.addAppIdentityHeaders(requestBuilder)
                .addHeader("Accept", "application/json")
                .addHeader("Cache-Control", "no-cache")
                .build()

            request.start()

            // Cancelling the suspended caller, for example by stopping the periodic job, also
            // cancels the in-flight Cronet request.
            continuation.invokeOnCancellation {
                request.cancel()
            }
        } catch (e: Exception) {
            Log.e("UpdateChecker", "Failed to create Cronet request", e)
            continuation.resume(null)
        }
    }

    /**
     * Parse version.json content into UpdateInfo.
     */
    private fun parseVersionJson(json: String, cronetManager: CronetManager): UpdateInfo {
        // Every field is read with opt getters, so a missing key gives 0, an empty string or false
        // instead of throwing.
        val root = JSONObject(json)
        val versionCode = root.optInt("version_code", 0)
        val versionName = root.optString("version_name", "")
        val primary = root.optString("apk_url", "").takeUnless { it.isNullOrBlank() }
        val fallback = root.optString("apk_url_latest", "").takeUnless { it.isNullOrBlank() }
        // apk_url is preferred over apk_url_latest. Example: both set gives downloadUrl apk_url
        // and changelogUrl apk_url_latest; only apk_url_latest set makes it the downloadUrl and
        // leaves changelogUrl null; neither set leaves both null.
        val downloadUrl = primary ?: fallback
        val changelogUrl = if (fallback != null && fallback == downloadUrl) null else fallback

        // Parse changelog explicitly (array or plain string fallback)
        val changelog = if (root.has("changelog")) {
            if (root.optJSONArray("changelog") != null) {
                val arr = root.getJSONArray("changelog")
                (0..<arr.length()).joinToString("\n") { idx -> arr.optString(idx) }
            } else {
                root.optString("changelog", "")
            }
        } else {
            ""
        }

        val forceUpdate = root.optBoolean("force_update", false)
        val minVersionCode = root.optInt("min_version_code", 0)
        val currentVersionCode = getVersionCode()
        // A min_version_code of 0 disables the minimum. Example: installed 50, server version 48,
        // minimum 52 gives belowMinVersion true, an available and forced update, and effective
        // code 52; server version 60 instead gives effective code 60. With no update, the server's
        // code is kept but available is false.
        val belowMinVersion = minVersionCode > 0 && currentVersionCode < minVersionCode
        val hasUpdate = versionCode > currentVersionCode || belowMinVersion
        val effectiveVersionCode = when {
            versionCode > currentVersionCode -> versionCode
            belowMinVersion -> minVersionCode
            else -> versionCode
        }

        // releaseNotes receives the version name (or the code as text when the name is blank),
        // versionName receives changelogUrl and hash receives the changelog text;
        // savePendingUpdate and loadPendingUpdate keep this same field-to-key mapping.
        val updateInfo = UpdateInfo().apply {
            this.versionCode = effectiveVersionCode
            this.releaseNotes = if (versionName.isNullOrBlank()) effectiveVersionCode.toString() else versionName
            this.downloadUrl = downloadUrl
            this.versionName =
                changelogUrl
            this.hash = changelog
            this.forced = forceUpdate || belowMinVersion
            this.available = hasUpdate
        }

        val primaryHost = downloadUrl?.take(60)
        val changelogHost = changelogUrl?.take(60)
        // Host warmup runs only when an update will be offered, for both the download URL and the
        // second URL.
        if (updateInfo.available) {
            warmupUpdateHosts(cronetManager, listOf(updateInfo.downloadUrl, updateInfo.versionName))
        }
        return updateInfo
    }

    companion object {
        /**
         * Double-checked singleton: only the first call's context is used, and later calls return
         * the same object whatever context they pass.
         */
        @Volatile
        private var instance: UpdateChecker? = null

        /** The process-wide checker (built on first use from the application context). */
        @JvmStatic
        fun getInstance(context: Context): UpdateChecker =
            instance ?: synchronized(this) { instance ?: UpdateChecker(context).also { instance = it } }

        internal fun warmupUpdateHosts(cronetManager: CronetManager, urls: List<String?>) {
            val seenHosts = HashSet<String?>()
            for (url in urls) {
                try {
                    val uri = URI(url)
                    val host = uri.host
                    if (host == null || !seenHosts.add(host)) continue
                    val scheme = if (uri.scheme != null) uri.scheme else "https"
                    cronetManager.warmupHead("$scheme://$host/")
                    Log.i("UpdateChecker", "Update APK host warmup queued: $host")
                } catch (e: Exception) {
                    Log.w("UpdateChecker", "Update APK host warmup skipped for $url: ${e.message}")
                }
            }
        }
    }

    /**
     * Get current app version code.
     */
    fun getVersionCode(): Int = try {
        // From Android P the long version code is cut to an Int. Any failure returns 0, which
        // makes every positive server version count as newer.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode
        }
    } catch (e: Exception) {
        Log.e("UpdateChecker", "Error getting version code", e)
        0
    }

    /**
     * Check if there's a pending update.
     * Also auto-clears stale update info if current version >= saved update version.
     */
    fun hasPendingUpdate(): Boolean {
        // Reload from SharedPreferences if nothing is loaded yet
        if (pendingUpdate == null) {
            // Reloads only while nothing is held; the reload can also clear a stale saved update
            // and leave this null.
            loadPendingUpdate()
        }

        val loadedUpdate = pendingUpdate
        // An update held with available false still counts as none here.
        val result = loadedUpdate != null && loadedUpdate.available
        Log.e("UpdateChecker", "UPDATE_DEBUG: hasPendingUpdate() = $result, pendingUpdate = $pendingUpdate")
        return result
    }

    /**
     * Installs the downloaded APK file.
     */
    fun installApk(context: Context, apkFile: File) {
        Log.e("UpdateChecker", "UPDATE_DEBUG: installApk() called - prompting user to install")

        // Durable record must be on disk before players are released.
        context.applicationContext.getSharedPreferences("drareza_upgrade_wipe", Context.MODE_PRIVATE)
            .edit().putBoolean("install_in_progress", true).commit()

        // Release players once before Android takes over the APK.
        if (!LocalDataWiper.playersReleased) {
            LocalDataWiper.playersReleased = true
            Log.i(
                "UpdateLocalDataWiper",
                "Preparing for APK install \u2014 releasing players (once) and marking install in progress",
            )
            LivePlayHandoff.clear()
        }

        try {
            // On Android 8+ (API 26), check if we have install permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without the unknown-sources permission the installer is not opened: the user is
                // sent to that settings page, this call ends there, and the install flag is
                // cleared 30 s later.
                if (!context.packageManager.canRequestPackageInstalls()) {
                    Log.e("UpdateChecker", "UPDATE_DEBUG: install permission missing; opening unknown-app-sources settings")
                    val intent = Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        "package:${context.packageName}".toUri(),
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    handler.postDelayed({
                        LocalDataWiper.clearInstallInProgress(context)
                    }, 30000)
                    return
                }
            }

            var apkUri: Uri
            // From Android N a content URI from the packageName.provider authority is used with a
            // read grant; when getUriForFile throws, and on older versions, a plain file URI is
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    apkUri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider",
                        apkFile,
                    )
                } catch (e: Exception) {
                    Log.w("UpdateChecker", "FileProvider not available, using file URI")
                    apkUri = Uri.fromFile(apkFile)
                }
            } else {
                apkUri = Uri.fromFile(apkFile)
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)

            // The install flag is cleared on the main handler 30 s after the installer opens,
            // whether or not the install has finished.
            handler.postDelayed({
                LocalDataWiper.clearInstallInProgress(context)
            }, 30000)
        } catch (e: Exception) {
            Log.e("UpdateChecker", "Error installing APK", e)
        }
    }

    /**
     * The start's check: waits for the version JSON (BlockingUpdateCheck). True when an update is
     * pending; a saved forced update stays pending when the server reports none, and a saved
     * update is used when the server can't be reached.
     */
    fun checkForUpdateBlocking(): Boolean {
        // The caller thread blocks on the latch while the body runs on the IO scope; the result is
        // whatever the body has stored in found when it releases the latch.
        val found = Ref.BooleanRef()
        val latch = CountDownLatch(1)
        scope.launch { BlockingUpdateCheck(this@UpdateChecker, found, latch).run() }
        latch.await()
        return found.element
    }

    /**
     * "Software Update" in settings (UpdateNotifier): checks now, then shows the update dialog
     * when there is one, and a toast either way.
     */
    fun checkForUpdates(activity: Activity) {
        // The first commit's settings task (TaskDispatcher kind 24) says so before the check.
        Toast.makeText(context, "Checking for updates...", Toast.LENGTH_SHORT).show()
        // The flag is already true when the notifier starts. The activity is passed weakly so a
        // running check does not keep it alive.
        checkInProgress = true
        scope.launch { UpdateNotifier(this@UpdateChecker, WeakReference(activity)).run() }
    }

    internal suspend fun check(): UpdateInfo? = checkForUpdate()

    internal fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** The update dialog (DownloadDialogRunnable): the version and its changes; a forced update can't be put off. */
    internal fun showUpdateDialog(activityRef: WeakReference<Activity>, info: UpdateInfo) {
        // Returns silently when the activity is gone. Example: releaseNotes 2.1 and changelog
        // "Faster start" give "Version 2.1", a blank line, then "Faster start"; a blank changelog
        // is dropped, leaving "Version 2.1" alone.
        val activity = activityRef.get() ?: return
        val message = Ref.ObjectRef<CharSequence>()
        message.element = listOf("Version " + info.releaseNotes, info.hash.orEmpty()).filter { it.isNotBlank() }.joinToString("\n\n")
        DownloadDialogRunnable(activity, this, "Update available", message, info).run()
    }

    /** "Download & Install" in the update dialog: the APK goes to the downloads folder, then to the installer. */
    fun startApkDownload(url: String, cronetManager: CronetManager) {
        // The download is its own child of the scope, not of the periodic job, so
        // stopPeriodicChecks does not cancel it.
        scope.launch { ApkDownloadCoroutine(this@UpdateChecker, url, cronetManager).download() }
    }

    internal fun installApk(apkFile: File) = installApk(context, apkFile)

    /** Checks now and then every 5 to 6 minutes (PeriodicUpdateLoop) until stopped. */
    fun startPeriodicChecks() {
        // A second call while the loop is active does nothing; once it is stopped or has finished,
        // the next call launches a new loop.
        if (job?.isActive == true) return
        job = scope.launch { PeriodicUpdateLoop(this@UpdateChecker).run() }
    }

    fun stopPeriodicChecks() {
        // Nulling the job lets the next startPeriodicChecks launch a fresh loop.
        job?.cancel()
        job = null
    }

    /** The update saved by the last check that found one (null when none is pending). */
    fun getPendingUpdate(): UpdateInfo? = pendingUpdate

    /**
     * Load any pending update info from SharedPreferences.
     */
    fun loadPendingUpdate() {
        // A saved update is loaded only when its code is above the installed one; otherwise all
        // seven keys are removed. Example: saved 41 with installed 41 clears both the prefs and
        // pendingUpdate. With update_available false nothing changes, and any pendingUpdate
        // already held is kept.
        val updatePrefs = context.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE)
        val hasUpdate = updatePrefs.getBoolean("update_available", false)
        val savedVersion = updatePrefs.getInt("update_version", 0)
        val currentVersion = getVersionCode()

        Log.e(
            "UpdateChecker",
            "UPDATE_DEBUG: loadPendingUpdate() - hasUpdate=$hasUpdate, savedVersion=$savedVersion, currentVersion=$currentVersion",
        )

        if (hasUpdate) {
            if (savedVersion > currentVersion) {
                // Saved update is still PENDING (not yet applied) - load it
                val info = UpdateInfo()
                info.available = true
                info.versionCode = savedVersion
                info.releaseNotes = updatePrefs.getString("update_version_name", savedVersion.toString()) ?: savedVersion.toString()
                // Blank saved URLs become null, as blank JSON URLs do in parseVersionJson.
                val primaryUrl = updatePrefs.getString("update_url", "").takeUnless { it.isNullOrBlank() }
                val fallbackUrl = updatePrefs.getString("update_url_fallback", null).takeUnless { it.isNullOrBlank() }
                info.downloadUrl = primaryUrl
                info.versionName = fallbackUrl
                info.hash = updatePrefs.getString("update_changelog", "") ?: ""
                info.forced = updatePrefs.getBoolean("force_update", false)
                this.pendingUpdate = info
                Log.e("UpdateChecker", "UPDATE_DEBUG: loadPendingUpdate() - LOADED pending update: $savedVersion > $currentVersion")
            } else {
                // Saved update is OLD (we've already updated past it) - clear it
                Log.e("UpdateChecker", "UPDATE_DEBUG: loadPendingUpdate() - Clearing stale update: $savedVersion <= $currentVersion")
                this.pendingUpdate = null
                // Also clear from SharedPreferences
                context.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).edit().remove("update_available").remove("update_version").remove("update_version_name").remove("update_url").remove("update_url_fallback").remove("update_changelog").remove("force_update").apply()
            }
        } else {
            Log.e("UpdateChecker", "UPDATE_DEBUG: loadPendingUpdate() - No update in prefs")
        }
    }

    /**
     * Save update info to SharedPreferences.
     */
    internal fun savePendingUpdate(info: UpdateInfo) {
        // Writes the seven keys loadPendingUpdate reads, with the field mapping set in
        // parseVersionJson; apply queues the disk write, unlike the commit in installApk.
        val updatePrefs = context.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE)
        val editor = updatePrefs.edit()
        editor.putBoolean("update_available", info.available)
        editor.putInt("update_version", info.versionCode)
        editor.putString("update_version_name", info.releaseNotes)
        editor.putString("update_url", info.downloadUrl)
        editor.putString("update_url_fallback", info.versionName)
        editor.putString("update_changelog", info.hash)
        editor.putBoolean("force_update", info.forced)
        editor.apply()
    }
}
