/*
 * Runs the in-app update: construction loads the pending update from UpdateChecker, publishes its
 * version and changelog as UpdateUiState through a StateFlow, and, when URLs exist and the Cronet
 * engine is ready, downloads the APK on the IO dispatcher with ApkDownloader.downloadWithRetries.
 * Progress callbacks move the state through Progress and DoneState. After a non-empty file is
 * confirmed, the state becomes LoadingState, the system installer opens, and a main-looper
 * Runnable reopens it every 30 seconds while that state holds. The failures these checks detect
 * end in UpdateError with a message, and onCleared drops pending handler callbacks.
 */
package app.progress

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import app.update.ApkDownloader
import app.update.UpdateChecker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager

import java.io.File


/**
 * The Application is used only to take its application context, which is why installer intents
 * need FLAG_ACTIVITY_NEW_TASK.
 */
class UpdateViewModel(
    application: Application,
    private val cronetApiClient: CronetApiClient
) : ViewModel() {

    val context: android.content.Context = application.applicationContext
    private val updateChecker = UpdateChecker.getInstance(context)
    private val cronetManager = CronetManager.getInstance()
    /**
     * Bound to the main looper, so the retry runnable runs on the main thread even though the
     * first install is triggered from the IO coroutine.
     */
    val handler = Handler(Looper.getMainLooper())
    // Re-prompts the installer every 30 s while a downloaded update is pending (LoadingState with a
    // non-empty file); any other outcome stops the loop.
    private val retryInstallRunnable: Runnable = object : Runnable {
        override fun run() {
            val downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
            val updateFile = File(downloadsDir, "DrareZa_update.apk")
            if (updateFile.exists() && updateFile.length() > 0 && uiState.value.state is LoadingState) {
                Log.e("UpdateViewModel", "UPDATE_DEBUG: 30s install period elapsed; re-prompting installer")
                installApk(updateFile)
                // Reposted after installApk returns, so even when installApk's failure path has
                // just removed callbacks, one more run is queued; that run sees UpdateError and
                // stops.
                handler.postDelayed(this, 30_000L)
            }
        }
    }

    /**
     * Written from both the main thread and the IO download coroutine; every write replaces the
     * whole value through copy.
     */
    val uiState = MutableStateFlow(UpdateUiState())
    val uiStateLive: StateFlow<UpdateUiState> = uiState.asStateFlow()

    /**
     * All work starts in the constructor, so creating this view model starts the download at once.
     */
    init {
        // The stored update is loaded only when none is cached in memory; if it is still null
        // afterwards, the state ends as "No update information available".
        if (updateChecker.getPendingUpdate() == null) {
            updateChecker.loadPendingUpdate()
        }

        val pendingUpdate = updateChecker.getPendingUpdate()
        if (pendingUpdate != null) {
            uiState.value = UpdateUiState(
                state = IdleState.INSTANCE,
                // UpdateChecker.loadPendingUpdate keeps the version name in releaseNotes, the
                // changelog in hash and the fallback APK URL in versionName.
                versionName = pendingUpdate.releaseNotes,
                changelog = pendingUpdate.hash?.takeIf { it.isNotEmpty() } ?: "Performance improvements and bug fixes."
            )
            if (updateChecker.getPendingUpdate() == null) {
                updateChecker.loadPendingUpdate()
            }
            val pendingUpdate2 = updateChecker.getPendingUpdate()
            // The primary downloadUrl comes first, then the fallback held in versionName;
            // listOfNotNull drops only nulls, so with downloadUrl null and versionName set the
            // list has one entry, and empty strings are kept.
            val downloadUrls = (if (pendingUpdate2 != null) listOfNotNull(pendingUpdate2.downloadUrl, pendingUpdate2.versionName) else null) ?: emptyList()
            // Empty only when both fields are null.
            if (downloadUrls.isEmpty()) {
                uiState.value = uiState.value.copy(state = UpdateError("Download URL not available"))
            } else if (!cronetManager.isInitialized()) {
                uiState.value = uiState.value.copy(state = UpdateError("Network engine not ready"))
            } else {
                // EmptyState with progress 0 marks the download as started before the first
                // progress callback.
                uiState.value = uiState.value.copy(
                    state = EmptyState.INSTANCE,
                    downloadProgress = 0
                )
                Log.i("UpdateViewModel", "Starting update download urls=$downloadUrls")
                // Runs on viewModelScope, so the download is cancelled when the view model is
                // cleared.
                viewModelScope.launch(Dispatchers.IO) {
                        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
                        // Same file name and downloads-dir fallback as the retry runnable and the
                        // post-download check; all three must resolve to the same file.
                        val apkFile = File(downloadDir, "DrareZa_update.apk")
                        // Any percent of 100 or more marks the download done; lower is progress.
                        val progressUrl: (Int) -> Unit = { percent ->
                            uiState.value = uiState.value.copy(
                                state = if (percent >= 100) DoneState.INSTANCE else Progress(percent),
                                downloadProgress = percent
                            )
                        }
                        if (ApkDownloader.downloadWithRetries(
                                cronetApiClient,
                                cronetManager,
                                downloadUrls,
                                apkFile,
                                progressUrl
                            )
                        ) {
                            Log.i("UpdateViewModel", "Download complete: " + apkFile.length() + " bytes")
                            // DoneState is replaced immediately by LoadingState, so a StateFlow
                            // collector may only see the latter; LoadingState is the state the
                            // retry runnable requires.
                            uiState.value = uiState.value.copy(state = DoneState.INSTANCE, downloadProgress = 100)
                            uiState.value = uiState.value.copy(state = LoadingState.INSTANCE)

                            val downloadDir2 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
                            val apkFile2 = File(downloadDir2, "DrareZa_update.apk")
                            // A missing or zero-length file reports an error and never opens the
                            // installer or starts the retry loop.
                            if (!apkFile2.exists() || apkFile2.length() == 0L) {
                                uiState.value = uiState.value.copy(state = UpdateError("Update file not found"))
                            } else {
                                // Removing before and after the install leaves exactly one retry
                                // pending, first firing 30 s after this prompt.
                                handler.removeCallbacks(retryInstallRunnable)
                                installApk(apkFile2)
                                handler.removeCallbacks(retryInstallRunnable)
                                handler.postDelayed(retryInstallRunnable, 30000L)
                            }
                        } else {
                            // Keeps an UpdateError already in the state instead of replacing its
                            // message with the generic one.
                            if (uiState.value.state !is UpdateError) {
                                uiState.value = uiState.value.copy(state = UpdateError("Download failed — check your connection and try again"))
                            }
                        }
                }
            }
        } else {
            uiState.value = uiState.value.copy(state = UpdateError("No update information available"))
        }
    }

    override fun onCleared() {
        // A null token removes every callback and message on this handler, which ends the retry
        // loop.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * On API 26+ without permission to install unknown apps, this opens that settings screen and
     * returns without installing; the retry runnable prompts again after 30 s while the state
     * stays LoadingState.
     */
    fun installApk(apkFile: File) {
        try {
            val uri: Uri
            if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
                Log.e("UpdateViewModel", "UPDATE_DEBUG: install permission missing; opening unknown-app-sources settings")
                val settingsIntent = Intent(
                    "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                    Uri.parse("package:" + context.getPackageName())
                )
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(settingsIntent)
                return
            }
            // API 24+ uses a FileProvider content URI whose authority is the package name plus
            // ".provider", since file URIs cannot be shared there.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile)
            } else {
                uri = Uri.fromFile(apkFile)
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(1)
            // Needed because startActivity is called on the application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("UpdateViewModel", "Failed to launch installer", e)
            // Any exception here sets UpdateError and cancels the pending retry.
            uiState.value = uiState.value.copy(state = UpdateError("Could not start installer"))
            handler.removeCallbacks(retryInstallRunnable)
        }
    }
}
