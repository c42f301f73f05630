/*
 * Configures ExoPlayer renderers for transport-stream playback with a preference for Amlogic H.264
 * decoders. The init block installs a selector that narrows AVC decoder choice to Amlogic codecs.
 * buildVideoRenderers reuses that selector for its single video renderer, whose codec adapters
 * come from a wrapping factory that reports each new adapter back to the renderer. buildAudioSink
 * yields a PCM-only sink that refuses offload and keeps at least 100 ms of buffer. Other renderer
 * types are built by DefaultRenderersFactory with the installed selector.
 */
package com.drareza.player

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.AudioOffloadSupport
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.VideoRendererEventListener
import java.util.ArrayList

/**
 * [DefaultRenderersFactory] für Progressive-TS-Wiedergabe: Video über
 * [DiagnosticVideoRenderer] mit [CensusMediaCodecAdapter], AVC-Decoder auf
 * Amlogic-Hardware beschränkt, Audio nur als PCM ohne Offload.
 */
@UnstableApi
class ProgressiveTsRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    /**
     * Extension renderers are enabled for the renderer types the base factory still builds. The
     * video path here does not read extensionRendererMode.
     */
    init {
        setExtensionRendererMode(EXTENSION_RENDERER_MODE_ON)
        // With fallback on, a renderer tries the next decoder in the selector's list when one
        // fails to initialize. When Amlogic AVC codecs exist, that list contains only them.
        setEnableDecoderFallback(true)
        // AVC-Decoder-Auswahl auf Amlogic-Codecs beschränken, sofern vorhanden.
        setMediaCodecSelector(AmlogicHwOnlyAvcSelector)
    }

    /**
     * Erzeugt einen [DiagnosticVideoRenderer], dessen Codec-Adapter über
     * [CensusMediaCodecAdapter.Factory] (synchron) gebaut wird. Die Frame-Rate
     * wird nicht überschrieben.
     */
    @OptIn(UnstableApi::class)
    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        // The platform default adapter factory does the real codec work; the census factory wraps
        // it.
        val mcaFactory = DefaultMediaCodecAdapterFactory(context)
        // The lambda reads renderer only when invoked. If an adapter were created before the
        // assignment below, it would throw UninitializedPropertyAccessException.
        lateinit var renderer: DiagnosticVideoRenderer
        // Der Renderer wird erst danach gebaut; der Adapter wird ihm beim Erzeugen gemeldet.
        val census = CensusMediaCodecAdapter.Factory(mcaFactory) { adapter ->
            renderer.censusAdapter = adapter
        }
        // AmlogicHwOnlyAvcSelector is passed directly instead of the mediaCodecSelector parameter,
        // so video always uses the filter whatever selector the base class supplies.
        renderer = DiagnosticVideoRenderer(
            context,
            census,
            AmlogicHwOnlyAvcSelector,
            allowedVideoJoiningTimeMs,
            enableDecoderFallback,
            eventHandler,
            eventListener,
            MAX_DROPPED_FRAMES_NOTIFY
        )
        // super.buildVideoRenderers is not called, so out receives this single video renderer and
        // no extension video renderer.
        out.add(renderer)
        Log.i("ProgressiveTsRenderers", "buildVideoRenderers: DiagnosticVideoRenderer + CensusMediaCodecAdapter (sync), no frameRate inject")
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink {
        // The float-output and playback-params flags come from the base factory unchanged; only
        // capabilities, offload and buffer sizing are overridden.
        return DefaultAudioSink.Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            // Keine Passthrough-Encodings: nur PCM, bis zu 8 Kanäle.
            .setAudioCapabilities(AudioCapabilities(intArrayOf(), 8))
            // Audio-Offload immer abgelehnt.
            .setAudioOffloadSupportProvider { _, _ -> AudioOffloadSupport.DEFAULT_UNSUPPORTED }
            // AudioTrack-Puffer mindestens 100 ms PCM groß.
            .setAudioTrackBufferSizeProvider { minBufferSizeInBytes, _, _, pcmFrameSize, sampleRate, _, _ ->
                maxOf(
                    minBufferSizeInBytes,
                    if (pcmFrameSize > 0 && sampleRate > 0) {
                        (pcmFrameSize.toLong() * sampleRate * 100L / 1000L).toInt()
                    } else {
                        // If frame size or sample rate is 0, the candidate equals the minimum, so
                        // the result is minBufferSizeInBytes. Otherwise, 4-byte frames at 48000 Hz
                        // give 4*48000*100/1000 = 19200 bytes, computed in Long so the product
                        // cannot overflow Int before the division.
                        minBufferSizeInBytes
                    }
                )
            }
            .build()
    }

    /**
     * Selector, der bei AVC-Anfragen nur Decoder mit "amlogic" im Namen liefert.
     * Gibt es keinen, bleibt die Default-Liste. Andere MIME-Typen gehen
     * unverändert an den Default-Selector.
     */
    object AmlogicHwOnlyAvcSelector : MediaCodecSelector {
        override fun getDecoderInfos(
            mimeType: String,
            requiresSecureDecoder: Boolean,
            requiresTunnelingDecoder: Boolean
        ): List<MediaCodecInfo> {
            // The secure and tunneling flags go to the default selector first, so filtering only
            // sees decoders already eligible for those requirements, and DEFAULT's order is kept.
            val all = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
            if (!mimeType.equals(MimeTypes.VIDEO_H264, ignoreCase = true) &&
                !mimeType.equals("video/avc", ignoreCase = true)
            ) return all
            // This is a case-insensitive substring match on the codec name. For example, three AVC
            // decoders with one Amlogic codec return that one and log rejected_soft=2.
            val amlogic = all.filter { it.name.contains("amlogic", ignoreCase = true) }
            return if (amlogic.isNotEmpty()) {
                Log.i("ProgressiveTsRenderers", "Amlogic HW-only AVC for /10/: prefer=${amlogic.first().name} rejected_soft=${all.size - amlogic.size}")
                amlogic
            } else {
                // Without any Amlogic codec, the full default list is returned, so AVC still plays
                // on other hardware.
                Log.i("ProgressiveTsRenderers", "no Amlogic AVC codec — DEFAULT list size=${all.size}")
                all
            }
        }
    }

    @OptIn(UnstableApi::class)
    companion object {
        private const val TAG = "ProgressiveTsRenderers"

        /**
         * This value is passed as DiagnosticVideoRenderer's last constructor argument.
         */
        private const val MAX_DROPPED_FRAMES_NOTIFY = 50

        private const val MAX_PCM_CHANNELS = 8
    }
}
