/*
 * Runs one deferred action selected by kind on three payloads: target, param and extra. The
 * secondary constructor builds the kind-1 task, placing the checker in target, the weak activity
 * reference in param and the UpdateInfo in extra, and run() reads them back from those slots. Kind
 * 0 reloads the pending update under checker.syncLock before reinstalling, and kind 1 builds and
 * posts the update dialog. The other kinds cast their payloads and forward them to media, network,
 * player or emoji code. A payload of the wrong type fails with ClassCastException only when run()
 * executes.
 */
package app.update

import android.app.Activity
import android.content.Context
import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import androidx.media3.common.Format
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioTrackAudioOutput
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.KeyRequestInfo
import app.core2.DefaultEmojiConfigs
import app.core2.EmojiInitCallback
import app.core2.EmojiInitTask
import app.core2.EmojiLoadCallback
import app.core2.EmojiProcessor
import app.core2.FontLoader
import app.media.MediaPeriod
import app.media.MediaPeriodCallback
import app.media.PlayerSnapshot
import com.drareza.network.CronetManager
import com.drareza.network.DnsBootstrapFetchCallback1
import com.drareza.ui.screens.player.PlayerActivity
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref

/**
 * Runnable that performs one of several deferred actions, selected by [kind],
 * on the payloads captured at construction.
 */
class UpdateDispatchTask(
    /** First payload; usually the receiver of the action. */
    val target: Any?,
    /** Second payload. */
    val param: Any?,
    /** Third payload. */
    val extra: Any?,
    /** Selects the action performed by [run]. */
    val kind: Int
) : Runnable {

    /** Creates the task that shows the update dialog on the referenced activity. */
    constructor(activity: WeakReference<*>, updateInfo: UpdateChecker, info: UpdateInfo) :
        this(updateInfo, activity, info, 1)

    override fun run() {
        when (kind) {
            0 -> checkInstallPeriod()
            1 -> {
                val activity = param as WeakReference<*>
                val checker = target as UpdateChecker
                val info = extra as UpdateInfo
                // The activity is held weakly, so it may be null once collected. A null or
                // finishing activity, or a check already in progress, skips the dialog entirely.
                val act = activity.get() as Activity?
                if (act != null && !act.isFinishing && !checker.checkInProgress) {
                    // checkInProgress is set before posting, so while it stays true any later
                    // kind-1 task shows no second dialog.
                    checker.checkInProgress = true
                    // forced chooses the title: a forced update gets the required title, and any
                    // other update gets the available title.
                    val title = if (info.forced) "🔴 Update Required" else "🔄 Update Available"
                    val message = Ref.ObjectRef<String>()
                    message.element = "Version ${info.releaseNotes} is available!\n\n"
                    // The What's New section is added only when hash is non-empty. For a null or
                    // empty hash, the message is the version line, a blank line, then the
                    // install-permission note.
                    if (!info.hash.isNullOrEmpty()) {
                        message.element += "What's New:\n${info.hash}"
                    }
                    message.element += "\n\n⚠️ First time updating? You will need to allow DrareZa to install apps when prompted."
                    // The dialog runnable receives the message holder rather than the string, and
                    // it runs on the activity's UI thread.
                    act.runOnUiThread(DownloadDialogRunnable(act, checker, title, message, info))
                }
            }
            // Kinds 2 through 7 cast each payload and forward them unchanged to the matching
            // media3 static helper.
            2 -> {
                val mediaPeriod = param as MediaPeriod
                val callback = extra as MediaPeriodCallback
                Util.c(target as PlayerSnapshot, mediaPeriod, callback)
            }
            3 -> {
                val wrapper = target as MediaPeriod
                val inner = param as Runnable
                Util.a(wrapper, inner, extra)
            }
            4 -> {
                val format = param as Format
                val decoderReuse = extra as DecoderReuseEvaluation
                AudioRendererEventListener.EventDispatcher.i(
                    target as AudioRendererEventListener.EventDispatcher,
                    format,
                    decoderReuse
                )
            }
            5 -> {
                val handler = param as Handler
                val eventListeners = extra as ListenerSet<*>
                AudioTrackAudioOutput.a(target as AudioTrack, handler, eventListeners)
            }
            6 -> {
                val listener = param as DrmSessionEventListener
                val throwable = extra as Exception
                DrmSessionEventListener.EventDispatcher.d(
                    target as DrmSessionEventListener.EventDispatcher,
                    listener,
                    throwable
                )
            }
            7 -> {
                val listener = param as DrmSessionEventListener
                val request = extra as KeyRequestInfo
                DrmSessionEventListener.EventDispatcher.f(
                    target as DrmSessionEventListener.EventDispatcher,
                    listener,
                    request
                )
            }
            8 -> {
                val userAgent = extra as Context
                // The String target and CronetManager param go to restartEngine together with the
                // Context from extra; the local named userAgent holds that Context.
                DnsBootstrapFetchCallback1.restartEngine(target as String, param as CronetManager, userAgent)
            }
            9 -> {
                val error = param as Exception
                val targetRef = extra as Ref.BooleanRef
                // The player error and the BooleanRef from extra are handed to the activity's
                // static forwarding method.
                PlayerActivity.forwardPlayerError(target as PlayerActivity, error, targetRef)
            }
            else -> {
                val initTask = target as EmojiInitTask
                val initCallback = param as EmojiInitCallback
                val flusher = extra as ThreadPoolExecutor
                try {
                    // A null default config throws here, so it takes the same catch path as any
                    // other failure.
                    val factory = DefaultEmojiConfigs.createDefaultEmojiConfig(initTask.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = factory.loader as FontLoader
                    // The loader is cast to both FontLoader and EmojiProcessor. If it isn't both,
                    // the ClassCastException is caught below like any other error.
                    val engine = loader as EmojiProcessor
                    synchronized(engine.lock) {
                        // The executor is set under the engine's lock before load is called, so it
                        // is in place when loading starts.
                        engine.executor = flusher
                    }
                    (factory.loader as FontLoader).load(EmojiLoadCallback(initCallback, flusher))
                } catch (error: Throwable) {
                    // Any Throwable reports failure to the callback and shuts the executor down,
                    // so the executor is not left running after a failed start.
                    initCallback.onFailed(error)
                    flusher.shutdown()
                }
            }
        }
    }

    /** Re-prompts the installer if an update is still pending and the downloaded file is non-empty. */
    private fun checkInstallPeriod() {
        val checker = target as UpdateChecker
        val file = param as File
        val activity = extra as Context
        var shouldShow = false
        // The pending update is reloaded through loadPendingUpdate2 under syncLock, so the
        // decision uses saved state and not only the in-memory value.
        synchronized(checker.syncLock) {
            checker.loadPendingUpdate2()
            val pending = checker.pendingUpdate
            if (pending != null && pending.available) shouldShow = true
        }
        // The file checks run after the lock is released. A missing or zero-length file skips the
        // prompt even when an update is pending; for example, a 0-byte download does nothing.
        if (shouldShow && file.exists() && file.length() > 0) {
            Log.e("UpdateChecker", "UPDATE_DEBUG: 30s install period elapsed; re-prompting installer")
            // The installer uses the Context from extra, not the checker's application context.
            checker.installApk2(activity, file)
        }
    }
}
