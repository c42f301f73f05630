/*
 * Reads the first video renderer's decoder counters by reflecting over the player's private
 * fields. When the ticker runs, it logs rendered and dropped buffers per second together with
 * cumulative counts, position and play state. The sample window lives in the shared fields
 * lastRendered, lastDropped and lastTickMs, which are touched only from the main-thread Handler.
 * Each tick records a baseline or logs a rate, then reschedules itself one second later. A tick
 * that finds no player returns without rescheduling.
 */
package com.drareza.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import java.lang.reflect.Field

/**
 * Reads the video decoder's DecoderCounters via reflection and logs rendered/dropped
 * frames per second once a second while a player is attached.
 */
@OptIn(UnstableApi::class)
object StockFpsProbe {

    private const val TAG = "STOCK_FPS"

    private var lastRendered = 0
    private var lastDropped = 0
    private var lastTickMs = 0L

    private val handler = Handler(Looper.getMainLooper())
    private var player: ExoPlayer? = null

    fun start(exo: ExoPlayer) {
        // No-op: polling is disabled, the ticker is never scheduled.
    }

    /**
     * This clears the pending tick and the player, but leaves lastTickMs and the stored counts as
     * they are.
     */
    fun stop() {
        handler.removeCallbacks(ticker)
        player = null
    }

    private val ticker = object : Runnable {
        override fun run() {
            val exo = player ?: return
            val c = poll(exo)
            val nowMs = SystemClock.elapsedRealtime()
            // A rate needs an earlier tick, because lastTickMs is 0 on the first run. Example:
            // rendered counts going from 120 to 180 over 1000 ms give rendPerSec 60.0.
            if (c != null && lastTickMs > 0L) {
                // Clamping to 1 ms keeps the division finite when two ticks share a timestamp.
                val dtSec = ((nowMs - lastTickMs) / 1000.0).coerceAtLeast(0.001)
                val rendPerSec = (c.renderedOutputBufferCount - lastRendered) / dtSec
                val dropPerSec = (c.droppedBufferCount - lastDropped) / dtSec
                Log.i(TAG, buildString {
                    append("ladder=")
                    append(5)
                    append(" (")
                    append(LiveTsStockLadder.label())
                    append(") rendPerSec=")
                    append("%.1f".format(rendPerSec))
                    append(" dropPerSec=")
                    append("%.1f".format(dropPerSec))
                    append(" cumR=").append(c.renderedOutputBufferCount)
                    append(" cumD=").append(c.droppedBufferCount)
                    append(" cumS=").append(c.skippedOutputBufferCount)
                    append(" posMs=").append(exo.currentPosition)
                    append(" playing=").append(exo.isPlaying)
                })
                lastRendered = c.renderedOutputBufferCount
                lastDropped = c.droppedBufferCount
            } else if (c != null) {
                lastRendered = c.renderedOutputBufferCount
                lastDropped = c.droppedBufferCount
            }
            // The tick time advances whether or not counters were read.
            lastTickMs = nowMs
            handler.postDelayed(this, 1_000L)
        }
    }

    /**
     * Finds the player's renderer array, takes the first MediaCodecVideoRenderer in it and returns
     * its `decoderCounters` field (looked up through the class hierarchy), or null.
     */
    private fun poll(exo: ExoPlayer): DecoderCounters? {
        return try {
            val playerCls: Class<*> = exo.javaClass
            // Renderer array: a field named 'renderers', or any array field with 'renderer' in its name.
            var rendererArrField = null as Field?
            for (f in playerCls.declaredFields) {
                if (f.name == "renderers" || (f.name.contains("renderer", ignoreCase = true)
                            && f.type.isArray)) {
                    rendererArrField = f; break
                }
            }
            // The name rendererHolders is tried only when no field matched the first search.
            if (rendererArrField == null) {
                for (f in playerCls.declaredFields) {
                    if (f.name == "rendererHolders") { rendererArrField = f; break }
                }
            }
            // If the value is not an array, getLength throws and the outer catch logs and returns
            // null.
            val arr = rendererArrField?.let { it.isAccessible = true; it.get(exo) } ?: return null
            val len = java.lang.reflect.Array.getLength(arr)
            for (i in 0 until len) {
                val r = java.lang.reflect.Array.get(arr, i) ?: continue
                val rClass = r.javaClass
                // Elements may be holders that expose the renderer via getRenderer().
                var inner: Any? = r
                // A holder element is unwrapped through a public no-argument getRenderer. If that
                // call throws, the element itself is tested instead.
                try {
                    val getter = rClass.methods.firstOrNull { it.name == "getRenderer" && it.parameterTypes.isEmpty() }
                    if (getter != null) {
                        inner = getter.invoke(r)
                    }
                } catch (e: Exception) {
                }
                if (inner is MediaCodecVideoRenderer) {
                    var cls: Class<*>? = inner.javaClass
                    // The search walks up from the concrete renderer class, since decoderCounters
                    // may be declared on a superclass. Only a missing field moves the search
                    // upward; other errors end the poll in the outer catch.
                    while (cls != null) {
                        try {
                            val field = cls.getDeclaredField("decoderCounters")
                            field.isAccessible = true
                            val counters = field.get(inner) as? DecoderCounters
                            if (counters != null) {
                                // ensureUpdated makes counts written on the playback thread
                                // visible before the ticker reads them.
                                counters.ensureUpdated()
                                return counters
                            }
                        } catch (e: NoSuchFieldException) {
                        }
                        cls = cls.superclass
                    }
                }
            }
            // Reached when no video renderer with non-null counters was found, so that tick logs
            // nothing.
            null
        } catch (e: Exception) {
            Log.w(TAG, "poll failed: " + e.javaClass.simpleName + " " + e.message)
            null
        }
    }
}
