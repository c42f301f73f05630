package com.drareza.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.ImageReader
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Off-air slate detection: the detector samples the player's SurfaceView (PixelCopy) 8 s after start,
 * then every 4 s (6 attempts), and reports a frame whose dHash and centre hash are both near the
 * slate's published reference hashes (the values the detector logs at start).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OffAirSlateDetectorTest {

    /** Stands in for the decoder's output surface: a valid surface showing [frame]. */
    private class FrameSurfaceView(context: Context, private val frame: Bitmap) : SurfaceView(context) {
        private val reader = ImageReader.newInstance(frame.width, frame.height, PixelFormat.RGBA_8888, 2)

        init {
            layout(0, 0, frame.width, frame.height)
        }

        override fun getHolder(): SurfaceHolder {
            val base = super.getHolder()
            return object : SurfaceHolder by base {
                override fun getSurface(): Surface = reader.surface
            }
        }

        override fun draw(canvas: Canvas) {
            canvas.drawBitmap(frame, 0f, 0f, null)
        }
    }

    @Test
    fun slateFrameIsReportedOncePlainFrameIsNot() {
        val slate = runDetector(slateFrame())
        assertEquals("one sample, then the loop stops on the match", 1, slate.sampled.size)
        assertEquals(1, slate.detected.size)
        val match = slate.detected.single()
        assertEquals("ch-7", match.streamId)
        assertEquals(1, match.attempt)
        assertTrue(match.result.matched)
        assertTrue(match.result.dhashHamming <= OffAirSlateFingerprint.DHASH_MAX_HAMMING)
        assertTrue(match.result.phashHamming <= OffAirSlateFingerprint.PHASH_MAX_HAMMING)
        assertEquals(W, match.result.sampleWidth)
        assertFalse(slate.runningAfter)

        val plain = runDetector(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(128, 128, 128)) })
        assertEquals("6 attempts, none matching", 6, plain.sampled.size)
        assertTrue(plain.sampled.none { it.result.matched })
        assertTrue(plain.detected.isEmpty())
        assertFalse(plain.runningAfter)
    }

    private class Run(
        val sampled: List<OffAirSlateDetector.Detection>,
        val detected: List<OffAirSlateDetector.Detection>,
        val runningAfter: Boolean,
    )

    private fun runDetector(frame: Bitmap): Run {
        val view = FrameSurfaceView(ApplicationProvider.getApplicationContext(), frame)
        assertTrue("test surface is valid", view.holder.surface.isValid)
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        val sampled = mutableListOf<OffAirSlateDetector.Detection>()
        val detected = mutableListOf<OffAirSlateDetector.Detection>()
        val detector = OffAirSlateDetector(scope) { view }
        detector.onSampled = { sampled += it }
        detector.onDetected = { detected += it }
        val looper = shadowOf(Looper.getMainLooper())
        detector.start("ch-7", "Channel 7")
        looper.idleFor(Duration.ofSeconds(7))
        assertTrue("nothing sampled before 8 s", sampled.isEmpty())
        assertTrue(detector.isRunning)
        looper.idleFor(Duration.ofSeconds(30))
        val running = detector.isRunning
        detector.stop()
        scope.cancel()
        return Run(sampled, detected, running)
    }

    /**
     * A frame built from the reference hashes by their own definitions (see OffAirSlateFingerprint):
     * dHash compares neighbours in the top-left 10×8 pixels of the 64×36 scale (here 2×2-pixel blocks
     * of the 128×72 frame; a set bit means left is brighter); the centre hash thresholds the 8×8 cell
     * averages of the 10%-inset centre against their mean (here bright/dark cells).
     */
    private fun slateFrame(): Bitmap {
        val px = IntArray(W * H) { grey(128) }
        fun fill(x0: Int, y0: Int, x1: Int, y1: Int, v: Int) {
            for (y in y0 until y1) for (x in x0 until x1) px[y * W + x] = grey(v)
        }
        val ix = W / 10
        val iy = H / 10
        val cw = W - 2 * ix
        val ch = H - 2 * iy
        for (v in 0 until 8) for (u in 0 until 8) {
            val bright = (REF_CENTER shr (v * 8 + u)) and 1uL == 1uL
            fill(ix + cw * u / 8, iy + ch * v / 8, ix + cw * (u + 1) / 8, iy + ch * (v + 1) / 8, if (bright) 255 else 0)
        }
        // dHash blocks are drawn last; they stay in 170..215, so the centre cells they overlap
        // (both bright in the reference) stay bright.
        for (y in 0 until 8) {
            val row = IntArray(10)
            for (x in 0 until 9) {
                // Bits 64..71 land on bits 0..7 (shift count mod 64), so the same reference bit applies.
                val left = (REF_DHASH shr ((y * 9 + x) and 63)) and 1uL == 1uL
                row[x + 1] = row[x] + if (left) -5 else 5
            }
            val base = 170 - row.minOrNull()!!
            for (x in 0 until 10) fill(2 * x, 2 * y, 2 * x + 2, 2 * y + 2, base + row[x])
        }
        return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888)
    }

    private fun grey(v: Int) = Color.rgb(v, v, v)

    private companion object {
        const val W = 128
        const val H = 72
        /** Published reference hashes (logged by the detector at start as ref_dhash / ref_phash). */
        const val REF_DHASH = 0x9F97B62C3637B7FFuL
        const val REF_CENTER = 0x0000EFFFFF030303uL
    }
}
