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
import androidx.lifecycle.Q_2
import androidx.lifecycle.a_2

import ads.flow.T_2
import ads.flow.Z_2

import app.browse.CallbackFunction
import app.playback.RunnableTask
import app.update.ApkDownloader
import app.update.UpdateChecker

import Y4.C_2
import Y4.L_2

import com.drareza.data.api.DrawHelpers
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager

import java.io.File

import t3.m_2
import t3.v_2

class UpdateViewModel(
    application: Application,
    private val cronetApiClient: CronetApiClient
) : a_2() {

    private val context = application.applicationContext
    private val updateChecker = UpdateChecker.getInstance(context)
    private val cronetManager = CronetManager.getInstance()
    private val handler = Handler(Looper.getMainLooper())
    private val retryInstallRunnable = RunnableTask(this, 2)

    private val uiState = Z_2.c(UpdateUiState())
    val uiStateLive: T_2<UpdateUiState> = T_2(uiState)

    init {
        if (updateChecker.getPendingUpdate() == null) {
            updateChecker.loadPendingUpdate2()
        }

        val pendingUpdate = updateChecker.getPendingUpdate()
        if (pendingUpdate != null) {
            uiState.value = UpdateUiState(
                state = IdleState,
                versionName = pendingUpdate.versionName,
                changelog = pendingUpdate.getReleaseNotes() ?: "Performance improvements and bug fixes."
            )
            if (updateChecker.getPendingUpdate() == null) {
                updateChecker.loadPendingUpdate2()
            }
            val pendingUpdate2 = updateChecker.getPendingUpdate()
            val downloadUrls = (if (pendingUpdate2 != null) m_2.e0(arrayOf(pendingUpdate2.downloadUrl, pendingUpdate2.fallbackDownloadUrl)) else null) ?: v_2.f
            if (downloadUrls.isEmpty()) {
                uiState.value = uiState.value.copy(state = UpdateError("Download URL not available"))
            } else if (!cronetManager.isInitialized) {
                uiState.value = uiState.value.copy(state = UpdateError("Network engine not ready"))
            } else {
                uiState.value = uiState.value.copy(
                    state = EmptyState,
                    downloadProgress = 0
                )
                Log.i("UpdateViewModel", "Starting update download urls=$downloadUrls")
                C_2.u(
                    Q_2.j(this),
                    L_2.b,
                    0,
                    {
                        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
                        val apkFile = File(downloadDir, "DrareZa_update.apk")
                        val progressUrl = CallbackFunction(this@UpdateViewModel, 16)
                        if (ApkDownloader.downloadWithRetries(
                                cronetApiClient,
                                cronetManager,
                                downloadUrls,
                                apkFile,
                                progressUrl
                            )
                        ) {
                            DrawHelpers.logInfoWithLong("Download complete: ", " bytes", apkFile.length(), "UpdateViewModel")
                            uiState.value = uiState.value.copy(state = DoneState, downloadProgress = 100)
                            uiState.value = uiState.value.copy(state = LoadingState)

                            val downloadDir2 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
                            val apkFile2 = File(downloadDir2, "DrareZa_update.apk")
                            if (!apkFile2.exists() || apkFile2.length() == 0L) {
                                uiState.value = uiState.value.copy(state = UpdateError("Update file not found"))
                            } else {
                                handler.removeCallbacks(retryInstallRunnable)
                                installApk(apkFile2)
                                handler.removeCallbacks(retryInstallRunnable)
                                handler.postDelayed(retryInstallRunnable, 30000L)
                            }
                        } else {
                            if (uiState.value.state !is UpdateError) {
                                uiState.value = uiState.value.copy(state = UpdateError("Download failed — check your connection and try again"))
                            }
                        }
                    },
                    2
                )
            }
        } else {
            uiState.value = uiState.value.copy(state = UpdateError("No update information available"))
        }
    }

    override fun d() {
        handler.removeCallbacksAndMessages(null)
    }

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
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile)
            } else {
                uri = Uri.fromFile(apkFile)
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(1)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("UpdateViewModel", "Failed to launch installer", e)
            uiState.value = uiState.value.copy(state = UpdateError("Could not start installer"))
            handler.removeCallbacks(retryInstallRunnable)
        }
    }
}
