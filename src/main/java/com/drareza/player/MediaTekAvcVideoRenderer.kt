/*
 * Swaps codec reuse, flushing and output-surface switching for full release and re-creation when
 * the decoder is MediaTek AVC, and defers to MediaCodecVideoRenderer for any other decoder.
 * canReuseCodec refuses reuse, onDisabled and onPositionReset release the codec before the
 * superclass runs, and setOutputSurfaceV23 builds a new codec instead of retargeting the old one.
 * Releases made through releaseMediaTekCodec are timed, and a release that throws or is slow is
 * recorded with MediaTekDecoderHealth for the rest of the boot.
 */
package com.drareza.player

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer

/**
 * Nuke MediaTek AVC instances instead of reusing, flushing or switching their output surface.
 * Slow or failed releases are recorded in [MediaTekDecoderHealth].
 */
internal class MediaTekAvcVideoRenderer(
    builder: MediaCodecVideoRenderer.Builder,
    private val appContext: Context,
) : MediaCodecVideoRenderer(builder) {

    /**
     * Acts only when a codec is open and MediaTekAvcGuard classifies it as MediaTek; in every
     * other case the caller's superclass path runs unchanged.
     */
    private fun releaseMediaTekCodec(reason: String) {
        if (codec == null) return
        if (!MediaTekAvcGuard.isMediaTekCodec(appContext, codecInfo)) return
        val name = codecInfo?.name
        Log.i(TAG, "release_instead_of_flush reason=$reason codec=$name")
        // elapsedRealtime is used so wall-clock changes cannot distort the measured duration.
        val t0 = SystemClock.elapsedRealtime()
        try {
            releaseCodec()
        } catch (e: Exception) {
            Log.e(TAG, "release_failed reason=$reason codec=$name", e)
            MediaTekDecoderHealth.markHung(appContext, "release_failed reason=$reason")
            // A thrown release is recorded as a hang and skips the duration check.
            return
        }
        val dt = SystemClock.elapsedRealtime() - t0
        // For example a 3,000 ms release meets HUNG_CALL_MS (2,500) and is recorded, while 2,499
        // ms is not.
        if (dt >= MediaTekDecoderHealth.HUNG_CALL_MS) {
            MediaTekDecoderHealth.markHung(appContext, "release_slow ms=$dt reason=$reason")
        }
    }

    override fun canReuseCodec(
        codecInfo: MediaCodecInfo,
        oldFormat: Format,
        newFormat: Format,
    ): DecoderReuseEvaluation {
        if (MediaTekAvcGuard.isMediaTekCodec(appContext, codecInfo)) {
            // Answering REUSE_RESULT_NO makes the base renderer tear down the codec and create a
            // new one for the new format.
            return DecoderReuseEvaluation(
                codecInfo.name,
                oldFormat,
                newFormat,
                DecoderReuseEvaluation.REUSE_RESULT_NO,
                DecoderReuseEvaluation.DISCARD_REASON_WORKAROUND,
            )
        }
        return super.canReuseCodec(codecInfo, oldFormat, newFormat)
    }

    override fun onDisabled() {
        releaseMediaTekCodec("disabled")
        super.onDisabled()
    }

    override fun onPositionReset(
        positionUs: Long,
        joining: Boolean,
    ) {
        // Runs before the superclass so a seek drops the MediaTek codec rather than flushing it.
        releaseMediaTekCodec("position_reset")
        super.onPositionReset(positionUs, joining)
    }

    override fun setOutputSurfaceV23(codec: MediaCodecAdapter, surface: Surface) {
        if (MediaTekAvcGuard.isMediaTekCodec(appContext, codecInfo)) {
            Log.i(
                TAG,
                "new_codec_instead_of_setOutputSurface codec=${codecInfo?.name}",
            )
            // Release followed by maybeInitCodecOrBypass replaces moving output to the new
            // surface; this path is not timed or reported to MediaTekDecoderHealth.
            releaseCodec()
            maybeInitCodecOrBypass()
            return
        }
        super.setOutputSurfaceV23(codec, surface)
    }

    companion object {
        private const val TAG = "MediaTekAvcRenderer"
    }
}
