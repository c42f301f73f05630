/*
 * Runs one small posted action chosen by kind, casting payload to the type that action needs.
 * Whoever posts it must pair each kind with a payload of the matching type, or run() throws
 * ClassCastException. Any kind not listed falls to the else branch, which expects an
 * AccessibilityBridge. Most branches only forward the payload to a static helper on its own class.
 * The longer ones fold queued IME commands, diff semantics nodes for content capture, drive
 * lifecycle pause and stop, and load emoji font metadata under the loader's lock.
 */
package app.update

import activity.FullyDrawnExecutor
import android.content.Context
import android.os.Trace
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.video.SurfaceHolderFrameWriter
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import capture.ContentCaptureTracker
import com.drareza.crash.AnrWatchdog
import com.drareza.network.DohVpnService
import com.drareza.player.DiagnosticVideoRenderer
import com.drareza.player.LiveChannelSession
import emoji.EmojiMetadata
import emojifont.FontMetadataLoader
import fonts.FontFiles
import history.LocalContinueStore
import java.io.File
import layout.LayoutScheduler
import metadata.MetadataParser
import org.chromium.base.TraceEvent
import org.chromium.base.task.TaskRunnerImpl
import org.chromium.net.impl.CronetUrlRequest
import org.chromium.net.impl.JavaUploadDataSinkBase
import platform.AccessibilityBridge
import platform.ComposeHostView
import platform.NodeSnapshot
import semantics.SemanticKey
import semantics.SemanticProps
import storage.LegacyDataPurger
import tasks.PendingTask
import text.AnnotatedText
import textinput.ImeCommand
import textinput.ImeTextInputService
import typeface.TypefaceFactory

/** Runs one of several small posted tasks, selected by [kind], on [payload]. */
class DispatchRunnable(
    private val payload: Any,
    private val kind: Int,
) : Runnable {
    /**
     * Covers the unchecked casts to Array<File> and List<AnnotatedText> below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            DISPATCH_DOWNLOAD_FAILED -> {
                val checker = payload as UpdateChecker
                Toast.makeText(checker.appContext, "Download failed — check your connection", Toast.LENGTH_LONG).show()
            }
            DISPATCH_LEGACY_TRASH_PURGE -> {
                // Each file is deleted recursively on its own and counts only when
                // deleteRecursively returns true. A file that throws is logged and skipped, so
                // with three buckets and one failing the log reads 2/3.
                val files = payload as Array<File>
                var deleted = 0
                for (file in files) {
                    try {
                        if (file.deleteRecursively()) {
                            deleted++
                        }
                    } catch (e: Exception) {
                        Log.w("UpdateLocalDataWiper", "Trash purge failed for ${file.name}: ${e.message}")
                    }
                }
                Log.i("UpdateLocalDataWiper", "Wipe trash purge done: $deleted/${files.size} buckets removed")
            }
            DISPATCH_PENDING_TASK -> PendingTask.execute(payload as PendingTask)
            DISPATCH_PROCESS_IME_COMMANDS -> {
                val session = payload as ImeTextInputService
                var startInput: Boolean? = null
                session.frameCallback = null
                val queue = session.commandQueue
                val size = queue.size
                var showKeyboard: Boolean? = null
                // Folds the queued commands into the final input and keyboard state.
                if (size > 0) {
                    val commands = queue.content
                    var index = 0
                    // The do-while is only entered when size > 0. Ordinal 0 sets both flags true
                    // and ordinal 1 sets both false. Ordinals 2 and 3 set showKeyboard only while
                    // startInput is not false, so after ordinal 1 they are ignored. For example,
                    // ordinal 0 followed by a non-ShowKeyboard command of ordinal 2 or 3 leaves
                    // startInput true and showKeyboard false.
                    do {
                        val command = commands[index] as ImeCommand
                        when (command.ordinal) {
                            0 -> {
                                startInput = true
                                showKeyboard = startInput
                            }
                            1 -> {
                                startInput = false
                                showKeyboard = startInput
                            }
                            2, 3 -> if (startInput != false) {
                                showKeyboard = command == ImeCommand.ShowKeyboard
                            }
                        }
                    } while (++index < size)
                }
                // The queue is emptied after folding, so these commands are applied only once.
                queue.clear()
                val coordinator = session.imeManager
                val view = coordinator.view
                // When input was started it is restarted before the keyboard changes; when it was
                // stopped it is restarted after. A null flag means no command set it, and that
                // step is skipped.
                if (startInput == true) {
                    coordinator.inputMethodManager.restartInput(view)
                }
                if (showKeyboard != null) {
                    if (showKeyboard) {
                        coordinator.keyboardController.impl.show()
                    } else {
                        coordinator.keyboardController.impl.hide()
                    }
                }
                if (startInput == false) {
                    coordinator.inputMethodManager.restartInput(view)
                }
            }
            DISPATCH_LOAD_AND_MARK_DONE -> {
                val repo = payload as LocalContinueStore
                try {
                    // The index is loaded before the entries. The latch is counted down in
                    // finally, so threads waiting on loadedLatch are released even if loading
                    // throws.
                    repo.loadIndex()
                    repo.loadEntries()
                } catch (e: Exception) {
                    Log.w("AdultLocalContinue", "initial load failed: ${e.message}")
                } finally {
                    repo.loadedLatch.countDown()
                }
            }
            // Both legacy purge kinds run the same purge on the payload.
            DISPATCH_LEGACY_EXTERNAL_PURGE,
            DISPATCH_LEGACY_INTERNAL_PURGE,
            -> (payload as LegacyDataPurger).purge()
            DISPATCH_CONTENT_CAPTURE_CHECK -> {
                val session = payload as ContentCaptureTracker
                // When capture is disabled nothing runs, and checkingForChanges stays as it was.
                if (session.isEnabled()) {
                    val composeView = session.view
                    // Layout runs first so the semantics tree read below is current. Disappear
                    // events are sent before appear events, both against previousRoot.
                    composeView.measureAndLayout(true)
                    session.sendDisappearEvents(composeView.semanticsOwner.unmergedRoot(), session.previousRoot)
                    session.sendAppearEvents(composeView.semanticsOwner.unmergedRoot(), session.previousRoot)

                    // Reports text changes of nodes since the previous snapshot.
                    val currentNodes = session.currentNodes()
                    // previousNodes holds one NodeSnapshot per node id from the last completed
                    // check.
                    val previousNodes = session.previousNodes
                    currentNodes.forEachKey { id ->
                        val oldCopy = previousNodes.get(id)
                        // A key listed by forEachKey that has no value is an error.
                        val newNode = currentNodes.get(id)?.node ?: error("no value for specified key")
                        val config = newNode.config
                        val nodeId = newNode.id
                        val props = config.props
                        // A node absent from the previous snapshot reports its first text. An
                        // existing node reports only when its first text differs from the
                        // snapshot's.
                        if (oldCopy == null) {
                            for (entry in config) {
                                if (entry.key == SemanticProps.Text) {
                                    val texts = props.get(SemanticProps.Text) as List<AnnotatedText>?
                                    session.sendTextUpdate(nodeId, (texts?.firstOrNull()).toString())
                                }
                            }
                        } else {
                            for (entry in config) {
                                val key = entry.key as SemanticKey
                                if (key == SemanticProps.Text) {
                                    val oldTexts = oldCopy.config.props.get(SemanticProps.Text) as List<AnnotatedText>?
                                    val oldText = oldTexts?.firstOrNull()
                                    val newTexts = props.get(SemanticProps.Text) as List<AnnotatedText>?
                                    val newText = newTexts?.firstOrNull()
                                    if (oldText != newText) {
                                        session.sendTextUpdate(nodeId, newText.toString())
                                    }
                                }
                            }
                        }
                    }

                    // Snapshots are rebuilt after the diff, so the next check compares against
                    // this pass.
                    previousNodes.clear()
                    session.currentNodes().forEach { id, node ->
                        previousNodes.set(id, NodeSnapshot(node.node, session.currentNodes()))
                    }
                    // previousRoot is rebuilt from the current unmerged root, so the next
                    // disappear and appear events compare against this pass.
                    session.previousRoot = NodeSnapshot(
                        composeView.semanticsOwner.unmergedRoot(),
                        session.currentNodes(),
                    )
                    session.checkingForChanges = false
                }
            }
            DISPATCH_DELAYED_PAUSE -> {
                val registry = payload as ProcessLifecycleOwner
                val mPauseSentWhileInactive = registry.g
                val event = registry.k
                // ON_PAUSE is sent only when g is 0, and it sets h, so ON_STOP follows in the same
                // pass when f is also 0. If h was already set, ON_STOP can follow even when g is
                // nonzero. ON_STOP also sets i.
                if (mPauseSentWhileInactive == 0) {
                    registry.h = true
                    event.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (registry.f == 0 && registry.h) {
                    event.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    registry.i = true
                }
            }
            // These kinds only forward the payload to a static helper on its own class.
            DISPATCH_FRAME_WRITER_ENDED -> (payload as SurfaceHolderFrameWriter.Listener).onEnded()
            DISPATCH_ON_CONNECT_FAILED -> SurfaceHolderFrameWriter.j(payload as SurfaceHolderFrameWriter)
            DISPATCH_ON_AD_TICK -> DefaultAnalyticsCollector.R(payload as DefaultAnalyticsCollector)
            DISPATCH_NOTIFY_DONE -> AdsMediaSource.d(payload as AdsMediaSource)
            DISPATCH_ON_HELPER_DIED -> DefaultTrackSelector.c(payload as DefaultTrackSelector)
            DISPATCH_MAYBE_ADJUST_POSITION -> {
                val wrapper = payload as FullyDrawnExecutor
                // A pending runnable runs once and is then cleared, so a second dispatch finds
                // nothing to run.
                val maybeAdjustPositionRunnable = wrapper.pendingRunnable
                if (maybeAdjustPositionRunnable != null) {
                    maybeAdjustPositionRunnable.run()
                    wrapper.pendingRunnable = null
                    return
                }
            }
            DISPATCH_FIRST_LAYOUT     -> LayoutScheduler.onFirstLayout(payload as LayoutScheduler)
            DISPATCH_WATCHDOG_REPORT  -> AnrWatchdog.report(payload as AnrWatchdog)
            DISPATCH_VPN_ESTABLISH    -> DohVpnService.establish(payload as DohVpnService)
            DISPATCH_STREAM_LOST      -> DiagnosticVideoRenderer.reportStreamLost(payload as DiagnosticVideoRenderer)
            DISPATCH_STREAM_FAILED    -> LiveChannelSession.handleStreamFailure(payload as LiveChannelSession)
            DISPATCH_SHOW_IME -> {
                val view = payload as View
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Flags 0 asks for the soft keyboard with no extra options.
                imm.showSoftInput(view, 0)
            }
            DISPATCH_LOAD_EMOJI_FONT -> {
                val request = payload as FontMetadataLoader
                // Loading is skipped when no callback is registered at the time of this check.
                synchronized(request.lock) {
                    if (request.callback == null) {
                        return
                    }
                }
                try {
                    // fetchFontInfo runs outside the lock, so the callback may be cleared while it
                    // runs; that case is handled at delivery.
                    val result = request.fetchFontInfo()
                    val resultCode = result.resultCode
                    if (resultCode == 2) {
                        // Result code 2 only takes the lock; nothing is retried.
                        synchronized(request.lock) {}
                    }
                    // Any nonzero result code, including 2, is thrown and ends in
                    // callback.onFailed through the catch below.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // The typeface and the mapped font file are both required. The trace sections
                    // are nested and each is ended in finally, so the trace stays balanced when
                    // building throws.
                    val metadataRepo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceFactory.impl.createTypeface(
                            request.context,
                            arrayOf(result),
                        )
                        val buffer = FontFiles.mapFile(request.context, result.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, MetadataParser.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    // The callback is read again under the lock, since it may have been cleared
                    // after the first check, and a null callback drops the result. cleanUp runs
                    // after both success and failure.
                    synchronized(request.lock) {
                        val callback = request.callback
                        if (callback != null) {
                            callback.onLoaded(metadataRepo)
                        }
                    }
                    request.cleanUp()
                } catch (t: Throwable) {
                    synchronized(request.lock) {
                        val callback = request.callback
                        if (callback != null) {
                            callback.onFailed(t)
                        }
                    }
                    request.cleanUp()
                }
            }
            DISPATCH_RUN_QUEUED_TASK -> {
                val runner = payload as TaskRunnerImpl
                val trace = TraceEvent.c(runner.g)
                // On a throw the trace is still closed, any close failure is added as suppressed
                // to the original throwable, and the original is rethrown. On success the trace is
                // closed after the task.
                try {
                    // Takes one task from the runner's queue; nothing runs once the queue is gone.
                    val task: Runnable? = synchronized(runner.k) {
                        val queue = runner.m
                        // A null queue yields no task, so the branch only closes the trace.
                        if (queue == null) null else queue.poll() as Runnable
                    }
                    task?.run()
                } catch (throwable: Throwable) {
                    if (trace != null) {
                        try {
                            trace.close()
                        } catch (nested: Throwable) {
                            throwable.addSuppressed(nested)
                        }
                    }
                    throw throwable
                }
                if (trace != null) trace.close()
            }
            DISPATCH_ON_TIMEOUT -> CronetUrlRequest.b(payload as CronetUrlRequest)
            DISPATCH_NOTIFY_LISTENER_SUCCESS -> JavaUploadDataSinkBase.g(payload as JavaUploadDataSinkBase)
            DISPATCH_RECHECK_HOVER -> {
                val view = payload as ComposeHostView
                view.hoverExitReceived = false
                // The previous event must exist and be a hover exit, otherwise the !! or the check
                // throws. The flag is reset before the event is sent again.
                val motionEvent = view.previousMotionEvent!!
                if (motionEvent.actionMasked != MotionEvent.ACTION_HOVER_EXIT) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                view.sendMotionEvent(motionEvent)
            }
            else -> {
                // Layout and the semantics check each run inside their own trace section, ended in
                // finally. checkingForSemanticsChanges is reset only when both return normally.
                val root = payload as AccessibilityBridge
                Trace.beginSection("measureAndLayout")
                try {
                    root.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    root.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                root.checkingForSemanticsChanges = false
            }
        }
    }

    /**
     * Kinds 0 to 25 each select one branch of run(), and values must stay distinct for each to
     * reach its branch. Kinds 5 and 6 run the same purge.
     */
    companion object {
        const val DISPATCH_DOWNLOAD_FAILED = 0
        const val DISPATCH_LEGACY_TRASH_PURGE = 1
        const val DISPATCH_PENDING_TASK = 2
        const val DISPATCH_PROCESS_IME_COMMANDS = 3
        const val DISPATCH_LOAD_AND_MARK_DONE = 4
        const val DISPATCH_LEGACY_EXTERNAL_PURGE = 5
        const val DISPATCH_LEGACY_INTERNAL_PURGE = 6
        const val DISPATCH_CONTENT_CAPTURE_CHECK = 7
        const val DISPATCH_DELAYED_PAUSE = 8
        const val DISPATCH_FRAME_WRITER_ENDED = 9
        const val DISPATCH_ON_CONNECT_FAILED = 10
        const val DISPATCH_ON_AD_TICK = 11
        const val DISPATCH_NOTIFY_DONE = 12
        const val DISPATCH_ON_HELPER_DIED = 13
        const val DISPATCH_MAYBE_ADJUST_POSITION = 14
        const val DISPATCH_FIRST_LAYOUT = 15
        const val DISPATCH_WATCHDOG_REPORT = 16
        const val DISPATCH_VPN_ESTABLISH = 17
        const val DISPATCH_STREAM_LOST = 18
        const val DISPATCH_STREAM_FAILED = 19
        const val DISPATCH_SHOW_IME = 20
        const val DISPATCH_LOAD_EMOJI_FONT = 21
        const val DISPATCH_RUN_QUEUED_TASK = 22
        const val DISPATCH_ON_TIMEOUT = 23
        const val DISPATCH_NOTIFY_LISTENER_SUCCESS = 24
        const val DISPATCH_RECHECK_HOVER = 25
    }
}
