/*
 * Runs one deferred action chosen by kind on a target and a param given at construction, so
 * callers can post varied work as a single Runnable type. Each branch casts both payloads to the
 * types its kind expects and calls into the matching class. A mismatched pairing throws
 * ClassCastException only when run() executes, not when the task is built. Kinds 0 to 25 have
 * their own branches; any other value falls to a branch that runs target as a Runnable and then
 * releases param.
 */
package app.update

import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.common.video.SurfaceHolderFrameWriter
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.graphics.SurfaceTexture
import android.util.LongSparseArray
import android.content.SharedPreferences
import androidx.profileinstaller.ProfileInstallerInitializer
import app.browse.DispatchingLambda
import app.core2.MainActivityRunnable
import app.epg.WatchedRowMapper
import app.cache.room.CacheStatement
import app.cache.room.AdultContinueEntity
import app.playback.AdultLocalContinueStore
import app.playback.ContinueWatchingEntry
import app.invoice.DbTransactions
import app.invoice.LogHelper
import app.ipc.ReleaseHandle
import app.media.PlayerSnapshot
import app.profileinstall.AsyncHandlerFactory
import app.profileinstall.ProfileInstallRunnable
import app.util.LongSparseHelper
import app.util.LongSparseListener
import com.drareza.MainActivity
import com.drareza.network.CronetManager
import com.drareza.player.Uf1Wire
import com.drareza.player.engines.Fast247Player
import com.drareza.player.engines.LiveTvPlayer
import com.drareza.player.engines.MoviePlayer
import com.drareza.player.engines.ProgressiveTsPlayer
import com.drareza.player.engines.ReplayPlayer
import com.drareza.player.engines.SeriesPlayer
import com.drareza.player.engines.XxxPlayer
import java.io.File
import java.io.IOException
import kotlin.math.max

/** Runnable that performs one of several deferred actions, selected by [kind], on two payloads. */
class GenericDispatchTask(
    /** Primary object: receiver/target or producing/source object depending on kind. */
    val target: Any?,
    /** Selects the action performed by [run]. */
    val kind: Int,
    /** Callback/runnable/resource payload stored for the scheduled operation. */
    val param: Any?
) : Runnable {

    override fun run() {
        val p = param
        val t = target
        when (kind) {
            0 -> {
                // Installs the given APK file through the checker's application context, not an
                // activity context.
                val checker = t as UpdateChecker
                checker.installApk2(checker.appContext, p as File)
            }
            // A Toast needs a looper thread, so this kind must run on one, such as the main
            // thread.
            1 -> Toast.makeText((t as UpdateChecker).appContext, p as String, Toast.LENGTH_LONG).show()
            2 -> {
                val activity = t as MainActivity
                // The startup runnable runs only while heartbeatEnabled is still false. If the
                // heartbeat was enabled before this delayed task fires, the task does nothing.
                if (!activity.heartbeatEnabled.value) {
                    Log.w("MainActivity", "OnDraw startup fallback fired (3000ms)")
                    val runnable = p as MainActivityRunnable
                    runnable.run()
                }
            }
            3 -> {
                val store = t as AdultLocalContinueStore
                val id = p as String
                // Database errors are logged with their message under the AdultLocalContinue tag
                // and swallowed, so a failed delete never escapes run().
                try {
                    val dao = store.repository
                    val statement = CacheStatement(id, 0)
                    DbTransactions.perform(dao.database, false, true, statement)
                } catch (e: Exception) {
                    LogHelper.warn("delete failed: ", e.message, "AdultLocalContinue")
                }
            }
            4 -> {
                val store = t as AdultLocalContinueStore
                val item = p as ContinueWatchingEntry
                try {
                    val dao = store.repository
                    // The entity copies id, title, url, imageUrl, position and duration from the
                    // entry one field at a time.
                    val entity = AdultContinueEntity(item.id, item.title, item.url, item.imageUrl, item.position, item.duration)
                    val upsert = DispatchingLambda(dao, 2, entity)
                    DbTransactions.perform(dao.database, false, true, upsert)
                    // Observers are notified only after the transaction returns; if perform
                    // throws, the catch skips this call.
                    WatchedRowMapper.notifyChanged(store.repository)
                } catch (e: Exception) {
                    LogHelper.warn("persist failed: ", e.message, "AdultLocalContinue")
                }
            }
            5 -> {
                val listener = t as LongSparseListener
                val array = p as LongSparseArray<*>
                LongSparseHelper.onChanged(listener, array)
            }
            // Kinds 6 through 14 each forward both payloads unchanged to a static call on the
            // target's class.
            6 -> SimpleBasePlayer.g0(t as SimpleBasePlayer, p as PlayerSnapshot)
            7 -> AudioManagerCompat.a(t as android.content.Context, p as ConditionVariable)
            8 -> {
                val writer = t as SurfaceHolderFrameWriter
                SurfaceHolderFrameWriter.c(writer, p as IOException)
            }
            9 -> MediaMetricsListener.d(t as MediaMetricsListener, p as TrackChangeEvent)
            10 -> MediaMetricsListener.c(t as MediaMetricsListener, p as NetworkEvent)
            11 -> MediaMetricsListener.a(t as MediaMetricsListener, p as PlaybackErrorEvent)
            12 -> MediaMetricsListener.b(t as MediaMetricsListener, p as PlaybackMetrics)
            13 -> MediaMetricsListener.e(t as MediaMetricsListener, p as PlaybackStateEvent)
            14 -> SphericalGLSurfaceView.b(t as SphericalGLSurfaceView, p as SurfaceTexture)
            15 -> {
                val activity = t as ComponentActivity
                val dispatcher = p as OnBackPressedDispatcher
                ComponentActivity.`_access$addObserverForBackInvoker`(activity, dispatcher)
            }
            // Here target is a String, passed together with the SharedPreferences param to
            // CronetManager.
            16 -> CronetManager.b(t as String, p as SharedPreferences)
            // Kinds 17 through 24 hand a String to the named player engine's static abandoned-seek
            // dispatch. Kind 21 instead passes a Uf1Wire.Marker to ProgressiveTsPlayer.
            17 -> Fast247Player.dispatchVodSeekAbandoned(t as Fast247Player, p as String)
            18 -> LiveTvPlayer.notifyVodSeekAbandonedListeners(t as LiveTvPlayer, p as String)
            19 -> MoviePlayer.forwardVodSeekAbandoned(t as MoviePlayer, p as String)
            20 -> ProgressiveTsPlayer.dispatchVodSeekAbandoned(t as ProgressiveTsPlayer, p as String)
            21 -> ProgressiveTsPlayer.dispatchUf1SwapMarker(t as ProgressiveTsPlayer, p as Uf1Wire.Marker)
            22 -> ReplayPlayer.dispatchVodSeekAbandoned(t as ReplayPlayer, p as String)
            23 -> SeriesPlayer.dispatchVodSeekAbandoned(t as SeriesPlayer, p as String)
            24 -> XxxPlayer.dispatchVodSeekAbandoned(t as XxxPlayer, p as String)
            25 -> {
                // Only param is used for this kind; target is ignored.
                val context = p as android.content.Context
                // On API 28 and above the main-looper handler comes from AsyncHandlerFactory. On
                // older versions a plain Handler on the main looper is used.
                val handler = if (android.os.Build.VERSION.SDK_INT >= 28) {
                    AsyncHandlerFactory.create(android.os.Looper.getMainLooper())
                } else {
                    android.os.Handler(android.os.Looper.getMainLooper())
                }
                val random = java.util.Random()
                // Profile write is delayed by 5s plus up to 1s of jitter.
                val delayMillis = 5000 + random.nextInt(max(1000, 1))
                // max(1000, 1) is 1000, so nextInt returns 0 to 999 and the delay ranges from 5000
                // to 5999 ms. ProfileInstallRunnable is built with the context and 0.
                handler.postDelayed(ProfileInstallRunnable(context, 0), delayMillis.toLong())
            }
            else -> {
                val runnable = t as Runnable
                val releaseHandle = p as ReleaseHandle
                // release() in finally runs even when the runnable throws. The exception still
                // propagates out of run() after the handle is released.
                try {
                    runnable.run()
                } finally {
                    releaseHandle.release()
                }
            }
        }
    }
}
