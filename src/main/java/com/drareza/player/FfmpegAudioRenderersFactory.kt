package com.drareza.player

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioOffloadSupport
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

/**
 * [DefaultRenderersFactory] with extension renderers ON: the FFmpeg audio renderer (MP2 software
 * fallback) is used when the decoder-ffmpeg extension and its native library are present, media3's
 * own MediaCodec renderers otherwise. Audio goes out as PCM without offload.
 */
@OptIn(UnstableApi::class)
class FfmpegAudioRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    init {
        setExtensionRendererMode(EXTENSION_RENDERER_MODE_ON)
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
    ): AudioSink =
        DefaultAudioSink.Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setAudioOffloadSupportProvider { format, audioAttributes -> getOffloadSupport(format, audioAttributes) }
            .setAudioTrackBufferSizeProvider { minBufferSizeInBytes, encoding, outputMode, pcmFrameSize, sampleRate, bitrate, maxPlaybackSpeed ->
                getBufferSize(minBufferSizeInBytes, encoding, outputMode, pcmFrameSize, sampleRate, bitrate, maxPlaybackSpeed)
            }
            .build()

    companion object {
        /** Software-decoded audio is never offloaded. */
        @JvmStatic
        fun getOffloadSupport(format: Format, audioAttributes: AudioAttributes): AudioOffloadSupport =
            AudioOffloadSupport.DEFAULT_UNSUPPORTED

        /** media3's default AudioTrack buffer sizing. */
        @JvmStatic
        fun getBufferSize(
            minBufferSizeInBytes: Int,
            encoding: Int,
            outputMode: Int,
            pcmFrameSize: Int,
            sampleRate: Int,
            bitrate: Int,
            maxPlaybackSpeed: Double,
        ): Int =
            DefaultAudioSink.AudioTrackBufferSizeProvider.DEFAULT.getBufferSizeInBytes(
                minBufferSizeInBytes, encoding, outputMode, pcmFrameSize, sampleRate, bitrate, maxPlaybackSpeed,
            )
    }
}
